/*
 * Koin definition building a FeedbackUseCase from the LocalDataSource and CommonService resolved
 * in the given scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.usecase.FeedbackUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FeedbackUseCaseDefinition : Function2<Scope, DefinitionParameters, FeedbackUseCase> {
  /**
   * Fails at resolution if either dependency lacks a reachable definition.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): FeedbackUseCase =
      FeedbackUseCase(scope.get<LocalDataSource>(), scope.get<CommonService>())
}
