package com.pridenia.english.app

import android.content.Context
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.internal.OkHttpClientFactory
import com.pridenia.english.data.remote.internal.RetrofitFactory
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

/**
 * The one Retrofit of the app, on the client whose Authorization header is UserPrefs.key.
 */
internal object RetrofitDefinition : Function2<Scope, DefinitionParameters, Retrofit> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): Retrofit =
      RetrofitFactory.create(OkHttpClientFactory.create(scope.get<Context>(), scope.get<UserPrefs>()))
}
