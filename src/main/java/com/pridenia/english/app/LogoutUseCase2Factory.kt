/*
 * Builds a LogoutUseCase2 by resolving its two constructor arguments from the Koin scope, typed by
 * the constructor.
 */
package com.pridenia.english.app

import com.pridenia.english.usecase.user.LogoutUseCase2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val LogoutUseCase2Factory = { scope: Scope, _: DefinitionParameters ->
    LogoutUseCase2(scope.get(), scope.get())
}
