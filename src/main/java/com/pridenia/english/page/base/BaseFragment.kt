package com.pridenia.english.page.base

import androidx.annotation.LayoutRes
import hx.infrastructure.rxjava.DisposableFragment

open class BaseFragment : DisposableFragment {

    constructor() : super()

    constructor(@LayoutRes id: Int) : super(id)
}
