/*
 * Koin definition turning the scope's Retrofit into a CourseService implementation through
 * Retrofit.create.
 */
package com.pridenia.english.app

import com.pridenia.english.data.remote.CourseService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object CourseServiceDefinition : Function2<Scope, DefinitionParameters, CourseService> {
  /**
   * The network module registers this as a single, so the proxy is built once and then reused.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): CourseService =
      scope.get<Retrofit>().create(CourseService::class.java)
}
