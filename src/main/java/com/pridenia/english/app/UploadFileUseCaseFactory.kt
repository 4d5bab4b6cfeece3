/*
 * Creates an UploadFileUseCase, looking up both constructor dependencies in the scope on every
 * invocation of this lambda.
 */
package com.pridenia.english.app

import com.pridenia.english.usecase.UploadFileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val UploadFileUseCaseFactory = { scope: Scope, _: DefinitionParameters ->
    UploadFileUseCase(scope.get(), scope.get())
}
