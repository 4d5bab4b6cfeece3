/*
 * Constructs a BindWeChatUseCase from two dependencies looked up in the given scope; definition
 * parameters are ignored.
 */
package com.pridenia.english.app

import com.pridenia.english.usecase.user.BindWeChatUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val BindWeChatUseCaseFactory = { scope: Scope, _: DefinitionParameters ->
    BindWeChatUseCase(scope.get(), scope.get())
}
