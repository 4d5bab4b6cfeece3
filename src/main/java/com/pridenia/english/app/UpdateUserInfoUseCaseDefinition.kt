/*
 * Koin definition building an UpdateUserInfoUseCase from the LocalDataSource and AccountService
 * resolved in the given scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.usecase.user.UpdateUserInfoUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UpdateUserInfoUseCaseDefinition : Function2<Scope, DefinitionParameters, UpdateUserInfoUseCase> {
  /**
   * Each invocation builds a fresh use case, while the resolved dependencies themselves may be
   * shared singletons.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): UpdateUserInfoUseCase =
      UpdateUserInfoUseCase(scope.get<LocalDataSource>(), scope.get<AccountService>())
}
