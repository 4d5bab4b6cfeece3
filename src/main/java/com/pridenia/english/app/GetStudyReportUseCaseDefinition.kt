/*
 * Koin definition building a GetStudyReportUseCase from the LocalDataSource and CourseService
 * resolved in the given scope.
 */
package com.pridenia.english.app

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.usecase.course.GetStudyReportUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetStudyReportUseCaseDefinition : Function2<Scope, DefinitionParameters, GetStudyReportUseCase> {
  /**
   * Dependencies are passed positionally, so their order must match the use case constructor.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): GetStudyReportUseCase =
      GetStudyReportUseCase(scope.get<LocalDataSource>(), scope.get<CourseService>())
}
