/*
 * Constructs a LoginByPhoneUseCase from two scope-resolved dependencies, so both types must
 * already be registered with Koin.
 */
package com.pridenia.english.app

import com.pridenia.english.usecase.user.LoginByPhoneUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val LoginByPhoneUseCaseFactory = { scope: Scope, _: DefinitionParameters ->
    LoginByPhoneUseCase(scope.get(), scope.get())
}
