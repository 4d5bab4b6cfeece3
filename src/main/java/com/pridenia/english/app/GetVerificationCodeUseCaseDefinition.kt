/*
 * Koin definition building a GetVerificationCodeUseCase around the AccountService resolved from
 * the given scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.usecase.user.GetVerificationCodeUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetVerificationCodeUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetVerificationCodeUseCase> {
  /**
   * Unlike binding a phone number, this use case needs no LocalDataSource, only the remote account
   * service.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): GetVerificationCodeUseCase =
      GetVerificationCodeUseCase(scope.get<AccountService>())
}
