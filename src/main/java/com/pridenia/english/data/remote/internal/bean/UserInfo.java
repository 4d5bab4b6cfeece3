/*
 * Plain data holders: a Response carrying a user record plus a key string and an expire value, and
 * three request objects. Each request carries a method string, a cellphone and a refer_id, plus a
 * password, a code, or a w_code with a platform. Each nested class is static, so it is created on
 * its own without a UserInfo instance, and the outer class holds no state. If these beans go
 * through Gson's default settings, the snake_case field names are the JSON keys, so renaming a
 * field changes the wire format. Nothing here checks values: unset Strings stay null and unset
 * numbers stay 0.
 */
package com.pridenia.english.data.remote.internal.bean;

import java.io.Serializable;

public class UserInfo {

    /**
     * Response and its nested UserBean both implement Serializable, and every other field is a
     * String or a primitive, so a Response and its user can be serialized as a whole.
     */
    public static class Response implements Serializable {

        /**
         * Stays null until setUser runs or a deserializer fills it, so callers must check it
         * before reading user fields.
         */
        private UserBean user;
        private String key;
        /**
         * A primitive long, so an absent value reads as 0 rather than null, and 0 cannot be told
         * apart from an explicit zero.
         */
        private long expire;

        public long getExpire() {
            return expire;
        }

        public void setExpire(long expire) {
            this.expire = expire;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Static, so it can be created without a Response instance.
         */
        public static class UserBean implements Serializable {

            private String avatar_url;
            private String cellphone;
            private String child_nn;
            private String city;
            /**
             * A primitive long like Response.expire, so it defaults to 0 when unset.
             */
            private long expire_time;
            /**
             * gender, vip_type and staff_type are bare ints with no constants or range checks
             * here, so any int value is accepted.
             */
            private int gender;
            private int days;
            private long gid;
            private String grade;
            private String name;
            private String nick_name;
            private String number;
            private String province;
            private int staff_type;
            private int vip_type;
            private int age;//年龄
            private int all_recommend_num;//想看图书数
            private int like_num;//点赞数
            private int medal_num;//勋章数

            private String easemob_password;//环信密码

            public int getAll_recommend_num() {
                return all_recommend_num;
            }

            public void setAll_recommend_num(int all_recommend_num) {
                this.all_recommend_num = all_recommend_num;
            }

            public int getLike_num() {
                return like_num;
            }

            public void setLike_num(int like_num) {
                this.like_num = like_num;
            }

            public int getMedal_num() {
                return medal_num;
            }

            public void setMedal_num(int medal_num) {
                this.medal_num = medal_num;
            }

            public int getAge() {
                return age;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public String getAvatar_url() {
                return avatar_url;
            }

            public void setAvatar_url(String avatar_url) {
                this.avatar_url = avatar_url;
            }

            public String getCellphone() {
                return cellphone;
            }

            public void setCellphone(String cellphone) {
                this.cellphone = cellphone;
            }

            public String getChild_nn() {
                return child_nn;
            }

            public void setChild_nn(String child_nn) {
                this.child_nn = child_nn;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public int getDays() {
                return days;
            }

            public void setDays(int days) {
                this.days = days;
            }

            public String getEasemob_password() {
                return easemob_password;
            }

            public void setEasemob_password(String easemob_password) {
                this.easemob_password = easemob_password;
            }

            /**
             * Autoboxes the primitive field, so the result is never null. Comparing two results
             * with == compares object references and can be false for equal values outside the
             * small Long cache, so use equals or unbox first.
             */
            public Long getExpire_time() {
                return expire_time;
            }

            /**
             * Takes a primitive long although the getter returns Long, so passing a null Long here
             * throws NullPointerException on unboxing.
             */
            public void setExpire_time(long expire_time) {
                this.expire_time = expire_time;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public long getGid() {
                return gid;
            }

            public void setGid(long gid) {
                this.gid = gid;
            }

            public String getGrade() {
                return grade;
            }

            public void setGrade(String grade) {
                this.grade = grade;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getNick_name() {
                return nick_name;
            }

            public void setNick_name(String nick_name) {
                this.nick_name = nick_name;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public int getStaff_type() {
                return staff_type;
            }

            public void setStaff_type(int staff_type) {
                this.staff_type = staff_type;
            }

            public int getVip_type() {
                return vip_type;
            }

            public void setVip_type(int vip_type) {
                this.vip_type = vip_type;
            }

            /**
             * Prints all 20 fields in a fixed order. Null Strings show as 'null' inside the
             * quotes, and numbers print without quotes.
             */
            @Override
            public String toString() {
                return "UserBean{" +
                        "avatar_url='" + avatar_url + '\'' +
                        ", cellphone='" + cellphone + '\'' +
                        ", child_nn='" + child_nn + '\'' +
                        ", city='" + city + '\'' +
                        ", days=" + days +
                        ", easemob_password='" + easemob_password + '\'' +
                        ", expire_time=" + expire_time +
                        ", gender=" + gender +
                        ", gid=" + gid +
                        ", grade='" + grade + '\'' +
                        ", name='" + name + '\'' +
                        ", nick_name='" + nick_name + '\'' +
                        ", number='" + number + '\'' +
                        ", province='" + province + '\'' +
                        ", staff_type=" + staff_type +
                        ", vip_type=" + vip_type +
                        ", age=" + age +
                        ", all_recommend_num=" + all_recommend_num +
                        ", like_num=" + like_num +
                        ", medal_num=" + medal_num +
                        '}';
            }
        }
    }


    /**
     * Filled in one step by the four-argument constructor; the setters can still change any field
     * afterwards.
     */
    public static class RequestCode implements Serializable {
        private String method;
        private String cellphone;
        private String code;
        private String refer_id;

        /**
         * Stores each argument as given, including null; nothing is trimmed or checked.
         */
        public RequestCode(String method, String cellphone, String code, String refer_id) {
            this.method = method;
            this.cellphone = cellphone;
            this.code = code;
            this.refer_id = refer_id;
        }

        public String getRefer_id() {
            return refer_id;
        }

        public void setRefer_id(String refer_id) {
            this.refer_id = refer_id;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    public static class RequestWx implements Serializable {
        /*微信登录参数*/
        private String method;
        private String w_code;
        private String cellphone;
        private String refer_id;
        /**
         * A boxed Integer, unlike the int fields in UserBean, so it can hold null when no platform
         * is passed.
         */
        private Integer platform;

        /**
         * The argument order is method, w_code, cellphone, refer_id, platform. The four Strings
         * share a type, so swapping two of them still compiles.
         */
        public RequestWx(String method, String w_code, String cellphone, String refer_id, Integer platform) {
            this.method = method;
            this.w_code = w_code;
            this.cellphone = cellphone;
            this.refer_id = refer_id;
            this.platform = platform;
        }

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public String getRefer_id() {
            return refer_id;
        }

        public void setRefer_id(String refer_id) {
            this.refer_id = refer_id;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getW_code() {
            return w_code;
        }

        public void setW_code(String w_code) {
            this.w_code = w_code;
        }
    }

    /**
     * Same layout as RequestCode, with password in place of code.
     */
    public static class Request implements Serializable {
        private String method;
        private String cellphone;
        private String password;
        private String refer_id;

        /**
         * The argument order is method, cellphone, password, refer_id. Strings passed in the wrong
         * order still compile.
         */
        public Request(String method, String cellphone, String password, String refer_id) {
            this.method = method;
            this.cellphone = cellphone;
            this.password = password;
            this.refer_id = refer_id;
        }

        public String getRefer_id() {
            return refer_id;
        }

        public void setRefer_id(String refer_id) {
            this.refer_id = refer_id;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
