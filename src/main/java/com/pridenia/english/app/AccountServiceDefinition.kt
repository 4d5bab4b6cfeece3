package com.pridenia.english.app

import com.pridenia.english.data.remote.user.AccountService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object AccountServiceDefinition : Function2<Scope, DefinitionParameters, AccountService> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountService =
      scope.get<Retrofit>().create(AccountService::class.java)
}
