/*
 * Koin definition building a GetCategoryGroupUseCase around the CourseService resolved from the
 * given scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.usecase.GetCategoryGroupUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetCategoryGroupUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetCategoryGroupUseCase> {
  /**
   * CourseService is itself created from Retrofit, so resolving it may first create the Retrofit
   * singleton.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): GetCategoryGroupUseCase =
      GetCategoryGroupUseCase(scope.get<CourseService>())
}
