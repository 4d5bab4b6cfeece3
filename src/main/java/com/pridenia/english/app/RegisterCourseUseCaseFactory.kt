/*
 * Constructs a RegisterCourseUseCase with one dependency fetched from the scope; the supplied
 * definition parameters go unused.
 */
package com.pridenia.english.app

import com.pridenia.english.usecase.RegisterCourseUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val RegisterCourseUseCaseFactory = { scope: Scope, _: DefinitionParameters ->
    RegisterCourseUseCase(scope.get())
}
