/*
 * Builds an AssemblePosterUseCase, resolving its single constructor dependency from the Koin scope
 * by inferred type.
 */
package com.pridenia.english.app

import com.pridenia.english.usecase.AssemblePosterUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val AssemblePosterUseCaseFactory = { scope: Scope, _: DefinitionParameters ->
    AssemblePosterUseCase(scope.get())
}
