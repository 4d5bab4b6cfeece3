package com.pridenia.english.app

import com.pridenia.english.data.remote.CommonService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object CommonServiceDefinition : Function2<Scope, DefinitionParameters, CommonService> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): CommonService =
      scope.get<Retrofit>().create(CommonService::class.java)
}
