/*
 * Builds Retrofit service proxies on demand. getApiService assembles a fresh OkHttpClient and
 * Retrofit on each call from the base URL, the TLS settings, the given OkHttp wrapper and a debug
 * flag read at construction. The hooks run in a fixed order: the OkHttp wrapper runs before the
 * logging interceptor is added, and wrapperRetrofitBuilder runs last. A subclass overriding that
 * last hook therefore sees, and can change, every default.
 */
package hx.infrastructure.retrofit;

import java.util.Collections;

import hx.infrastructure.app.AppKt;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit客户端基类
 */
@SuppressWarnings("unused")
public class BaseRetrofitClient implements Wrapper.WrapperOKHttpBuilder, Wrapper.WrapperRetrofitBuilder {

    //OkHttp包装构造器
    private Wrapper.WrapperOKHttpBuilder okHttpWrapper;

    //是否调试
    private boolean isDebug;

    //基础路径
    private String baseUrl;

    /**
     * 构造器
     * @param baseUrl    基础路径
     * @param wrapperOKHttpBuilder OKHttp包装器
     */
    public BaseRetrofitClient(String baseUrl, Wrapper.WrapperOKHttpBuilder wrapperOKHttpBuilder) {
        // Retrofit rejects a base URL whose path does not end in '/' when getApiService passes it
        // to baseUrl.
        this.baseUrl = baseUrl;
        // Must not be null, since wrapperOKHttpBuilder forwards to it without a check.
        okHttpWrapper = wrapperOKHttpBuilder;
        // Read only once here, so a later change to the debuggable flag does not affect this
        // client.
        isDebug = AppKt.getDebuggable();
    }

    /**
     * Empty here. A subclass can override it to adjust the Retrofit builder after all defaults are
     * in place.
     */
    @Override
    public void wrapperRetrofitBuilder(Retrofit.Builder builder) {
    }

    @Override
    public void wrapperOKHttpBuilder(OkHttpClient.Builder builder) {
        okHttpWrapper.wrapperOKHttpBuilder(builder);
    }

    /**
     * 构造Retrofit接口代理实现类，创建该方法返回的对象后,
     * Retrofit会动态地生成
     * 接口的代理对象.
     *
     * @param service 服务接口
     * @param <T>     服务接口类型
     * @return 该接口的代理对象
     */
    public final synchronized <T> T getApiService(Class<T> service) {
        //1.创建OKHttpClient构建器
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //2.添加ssl相关内容
        builder.hostnameVerifier(hostnameVerifier());
        builder.sslSocketFactory(sslSocketFactory());
        // Limits connections to HTTP/1.1, so HTTP/2 is never negotiated.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

        //3.执行wrapperOKHttpBuilder
        wrapperOKHttpBuilder(builder);

        //4.添加调试拦截器
        if (isDebug) {
            HttpLoggingInterceptor httpLoggingInterceptor =
                    new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // OkHttp runs application interceptors in the order added. Since this one comes after
            // the wrapper's, it logs full bodies of requests as the wrapper's interceptors left
            // them.
            builder.addInterceptor(httpLoggingInterceptor);
        }

        //5.创建Retrofit构建器
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Each call builds a new OkHttpClient, so clients from separate calls share no connection
        // pool.
        retrofitBuilder.client(builder.build());
        retrofitBuilder.baseUrl(baseUrl);

        //6.添加转化器工厂
        for (Converter.Factory cf : converterFactorys())
            retrofitBuilder.addConverterFactory(cf);
        // Retrofit tries converter factories in the order added. Custom ones get first pick, and
        // Gson, which accepts any type, acts as the fallback.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());

        //7.添加CallAdapter工厂(含rxjava)
        for (CallAdapter.Factory caf : callAdapterFactorys())
            retrofitBuilder.addCallAdapterFactory(caf);
        // Call adapters follow the same ordering rule: custom factories come first, and RxJava 2
        // return types are handled after them.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        //8.执行wrapperRetrofitBuilder
        wrapperRetrofitBuilder(retrofitBuilder);

        // create returns a proxy for the service interface. synchronized only serializes building,
        // so each caller still gets its own client and proxy.
        return retrofitBuilder.build().create(service);
    }
}
