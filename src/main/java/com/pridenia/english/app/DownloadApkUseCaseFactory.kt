/*
 * Creates a DownloadApkUseCase on each call, fetching both constructor arguments from the scope by
 * their parameter types.
 */
package com.pridenia.english.app

import com.pridenia.english.usecase.DownloadApkUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val DownloadApkUseCaseFactory = { scope: Scope, _: DefinitionParameters ->
    DownloadApkUseCase(scope.get(), scope.get())
}
