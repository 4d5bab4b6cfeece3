package com.privenix.speechevaluating.bean

data class UserInfo(val userId: String?, val token: String?)
