/*
 * Koin definition building a GetCourseListUseCase around the CourseService resolved from the given
 * scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.usecase.course.GetCourseListUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetCourseListUseCaseDefinition : Function2<Scope, DefinitionParameters, GetCourseListUseCase> {
  /**
   * With CourseService registered as a single, every list use case built here talks through the
   * same Retrofit proxy.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): GetCourseListUseCase =
      GetCourseListUseCase(scope.get<CourseService>())
}
