/*
 * Builds a DownloadFileUseCase; each scope.get() resolves one constructor argument, throwing if no
 * matching definition exists.
 */
package com.pridenia.english.app

import com.pridenia.english.usecase.DownloadFileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val DownloadFileUseCaseFactory = { scope: Scope, _: DefinitionParameters ->
    DownloadFileUseCase(scope.get(), scope.get())
}
