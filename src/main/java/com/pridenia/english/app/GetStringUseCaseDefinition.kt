/*
 * Koin definition building a GetStringUseCase around the CommonService resolved from the given
 * scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.usecase.GetStringUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetStringUseCaseDefinition : Function2<Scope, DefinitionParameters, GetStringUseCase> {
  /**
   * Fails at resolution if CommonService has no definition reachable from this scope.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): GetStringUseCase =
      GetStringUseCase(scope.get<CommonService>())
}
