/*
 * Types implementing this interface gain postValue and setValue extensions on VmLiveData,
 * forwarding to its internal setters.
 */
package hx.infrastructure.android.app

/**
 * 对[VmLiveData]赋值的混入特征。继承该特征的接口可以对[VmLiveData]使用[VmLiveData.setValue]与[VmLiveData.postValue]设值。
 */
interface VmLiveDataMixin {
    /**
     * 对[VmLiveData]进行赋值。
     */
    fun <T> VmLiveData<T>.postValue(value: T) {
        // postValue may be called from any thread.
        this.innerPostValue(value)
    }

    /**
     * 对[VmLiveData]进行赋值。
     */
    fun <T> VmLiveData<T>.setValue(value: T) {
        this.innerSetValue(value)
    }
}
