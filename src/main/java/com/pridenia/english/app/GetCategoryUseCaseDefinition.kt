/*
 * Koin definition building a GetCategoryUseCase, from the user use case package, around the
 * scope's CourseService.
 */
package com.pridenia.english.app

import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.usecase.user.GetCategoryUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetCategoryUseCaseDefinition : Function2<Scope, DefinitionParameters, GetCategoryUseCase> {
  /**
   * Each call constructs a new use case object; reuse depends on how this definition is
   * registered.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): GetCategoryUseCase =
      GetCategoryUseCase(scope.get<CourseService>())
}
