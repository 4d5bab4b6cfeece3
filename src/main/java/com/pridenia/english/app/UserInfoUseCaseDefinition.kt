/*
 * Koin definition building a UserInfoUseCase from the LocalDataSource and AccountService resolved
 * in the given scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.usecase.user.UserInfoUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserInfoUseCaseDefinition : Function2<Scope, DefinitionParameters, UserInfoUseCase> {
  /**
   * Same dependency pair as UpdateUserInfoUseCase, passed in the same order with the local source
   * first.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): UserInfoUseCase =
      UserInfoUseCase(scope.get<LocalDataSource>(), scope.get<AccountService>())
}
