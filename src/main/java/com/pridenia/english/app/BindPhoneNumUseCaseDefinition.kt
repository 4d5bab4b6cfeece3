/*
 * Koin definition building a BindPhoneNumUseCase from the LocalDataSource and AccountService it
 * resolves in the given scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.usecase.user.BindPhoneNumUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BindPhoneNumUseCaseDefinition : Function2<Scope, DefinitionParameters, BindPhoneNumUseCase> {
  /**
   * Resolution fails unless both types are registered where this scope can reach them.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): BindPhoneNumUseCase =
      BindPhoneNumUseCase(scope.get<LocalDataSource>(), scope.get<AccountService>())
}
