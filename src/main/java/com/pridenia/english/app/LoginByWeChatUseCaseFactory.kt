/*
 * Creates a LoginByWeChatUseCase, pulling its two constructor dependencies from the scope and
 * ignoring any passed parameters.
 */
package com.pridenia.english.app

import com.pridenia.english.usecase.user.LoginByWeChatUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val LoginByWeChatUseCaseFactory = { scope: Scope, _: DefinitionParameters ->
    LoginByWeChatUseCase(scope.get(), scope.get())
}
