package com.pridenia.english.app

import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.data.remote.user.AccountService
import org.koin.core.module.Module
import retrofit2.Retrofit

// Registers Retrofit and the services created from it as singletons in the root scope.
internal object NetworkModuleDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    // Order is free: Koin creates each single lazily, so Retrofit is resolved when a service is
    // first requested.
    module.single<Retrofit>(definition = RetrofitDefinition)
    module.single<CommonService>(definition = CommonServiceDefinition)
    module.single<AccountService>(definition = AccountServiceDefinition)
    module.single<CourseService>(definition = CourseServiceDefinition)
  }
}
