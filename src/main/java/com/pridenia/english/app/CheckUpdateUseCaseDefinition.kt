/*
 * Koin definition building a CheckUpdateUseCase around the CommonService it resolves from the
 * given scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.usecase.CheckUpdateUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CheckUpdateUseCaseDefinition : Function2<Scope, DefinitionParameters, CheckUpdateUseCase> {
  /**
   * Fails at resolution if CommonService has no definition reachable from this scope.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): CheckUpdateUseCase =
      CheckUpdateUseCase(scope.get<CommonService>())
}
