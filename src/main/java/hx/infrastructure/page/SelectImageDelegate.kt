/*
 * Lets a screen ask for an image from the gallery or the camera and get the resulting file path
 * back through callbacks. A request stores one-shot success and failure lambdas, adds a headless
 * SelectImageFragment of the configured class, and marks itself as requested. The outcome arrives
 * as a SelectImageSuccessEvent or SelectImageErrorEvent on LiveEventBus. The delegate subscribes
 * to those events when its lifecycle owner reaches ON_CREATE and unsubscribes at ON_DESTROY. It
 * passes each result to the stored lambdas and to the ISelectImageDelegated host.
 */
package hx.infrastructure.page

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import hx.infrastructure.lifecycle.LiveEventBus

/**
 * requireActivity and lifecycleOwnerProvider are called at each use rather than at construction,
 * so the activity and the owner are looked up only when a request or subscription needs them;
 * useSaf is passed unchanged to SelectImageFragment.open.
 */
class SelectImageDelegate(
    private val requireActivity: () -> FragmentActivity,
    private val lifecycleOwnerProvider: () -> LifecycleOwner,
    private val delegated: ISelectImageDelegated,
    private val useSaf: Boolean = true,
    private val implClass: Class<out SelectImageFragment> = SelectImageFragment::class.java,
) {
    /**
     * Keeps useSaf at true for callers that pass implClass positionally, matching the primary
     * constructor's default.
     */
    constructor(
        requireActivity: () -> FragmentActivity,
        lifecycleOwnerProvider: () -> LifecycleOwner,
        delegated: ISelectImageDelegated,
        implClass: Class<out SelectImageFragment> = SelectImageFragment::class.java,
    ) : this(requireActivity, lifecycleOwnerProvider, delegated, true, implClass)

    @Deprecated(
        "use lifecycleOwnerProvider",
        ReplaceWith("SelectImageDelegate(requireActivity, { lifecycleOwner }, delegated, implClass)")
    )
    /**
     * Wraps the fixed owner in a lambda so it takes the same path as the provider form.
     */
    constructor(
        requireActivity: () -> FragmentActivity,
        lifecycleOwner: LifecycleOwner,
        delegated: ISelectImageDelegated,
        implClass: Class<out SelectImageFragment> = SelectImageFragment::class.java,
    ) : this(requireActivity, { lifecycleOwner }, delegated, implClass)

    //region public API

    fun selectImage(
        type: Type,
        onSuccess: ((filePath: String) -> Unit)?,
        onError: ((error: Throwable) -> Unit)?
    ) {
        // observed only turns true once observe() runs; addObserver replays lifecycle events the
        // owner has already passed, so an owner that is already created triggers observe() at
        // once.
        if (!observed) {
            lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_CREATE -> observe()
                        Lifecycle.Event.ON_DESTROY -> removeObserver()
                        else -> {}
                    }
                }
            })
        }
        successAction = onSuccess
        failureAction = onError
        // Class.newInstance needs an accessible no-argument constructor on implClass and throws
        // otherwise, before any fragment is added or requested is set.
        val fragment = SelectImageFragment.open(implClass.newInstance(), type, useSaf)
        add(fragment)
        // commit() only schedules the transaction, so this flag is set before the fragment is
        // attached.
        requested = true
    }

    fun showSelectImageDialog(
        onSuccess: ((filePath: String) -> Unit)?,
        onError: ((error: Throwable) -> Unit)?
    ) {
        // One dialog is created per delegate and reused; only its callback is replaced on each
        // call, so the latest onSuccess and onError are the ones used.
        if (selectImageDialog == null) {
            selectImageDialog = SelectImageDialog(requireActivity())
        }
        selectImageDialog?.apply {
            // The chosen Type goes through the host's selectImage, whose default calls back into
            // the host's selectImageDelegate.
            callback = { delegated.selectImage(it, onSuccess, onError) }
            show()
        }
    }

    //endregion

    enum class Type {
        SelectImage,
        TakePhoto
    }

    private val lifecycleOwner: LifecycleOwner
        get() = lifecycleOwnerProvider()
    private var selectImageDialog: SelectImageDialog? = null

    /**
     * Lambdas of the latest request; a new request overwrites any pending pair.
     */
    private var successAction: ((String) -> Unit)? = null
    private var failureAction: ((Throwable) -> Unit)? = null
    private var observed = false

    /**
     * The bus reaches every delegate; only the one with a request open takes the result.
     */
    private var requested = false

    @Deprecated(
        "add lifecycleOwnerProvider argument",
        ReplaceWith("SelectImageDelegate(requireActivity, { lifecycleOwner }, delegated, implClass)")
    )
    /**
     * Uses the host itself as lifecycle owner, which works because ISelectImageDelegated extends
     * LifecycleOwner.
     */
    constructor(
        requireActivity: () -> FragmentActivity,
        delegated: ISelectImageDelegated,
        implClass: Class<out SelectImageFragment> = SelectImageFragment::class.java,
    ) : this(requireActivity, { delegated }, delegated, implClass)

    //region callbacks

    private fun onImageSelectedInternal(type: Type, filePath: String) {
        // The per-call callbacks fire once and are cleared, but the delegated is notified of every
        // result of its own requests.
        if (!requested) return
        // Cleared first, so a repeated success event for the same request is ignored.
        requested = false
        successAction?.invoke(filePath)
        failureAction = null
        successAction = null
        delegated.onImageSelected(type, filePath)
    }

    /**
     * Same as the success path: only failureAction runs, both lambdas are cleared, then the host
     * gets the typed callback.
     */
    private fun onImageSelectFailedInternal(type: Type, throwable: Throwable) {
        if (!requested) return
        requested = false
        failureAction?.invoke(throwable)
        failureAction = null
        successAction = null
        delegated.onImageSelectFailed(type, throwable)
    }

    /**
     * Implemented by the hosting screen, which supplies selectImageDelegate; each action overload
     * ends in that delegate's selectImage or showSelectImageDialog, with Type fixed where the
     * method name says so.
     */
    interface ISelectImageDelegated : LifecycleOwner {

        //region actions

        fun selectImage(onSuccess: ((filePath: String) -> Unit)? = null) =
            selectImage(onSuccess, null)

        fun selectImage(
            onSuccess: ((filePath: String) -> Unit)?,
            onError: ((error: Throwable) -> Unit)?
        ) =
            selectImageDelegate.selectImage(Type.SelectImage, onSuccess, onError)

        fun takePhoto(onSuccess: ((filePath: String) -> Unit)? = null) =
            takePhoto(onSuccess, null)

        fun takePhoto(
            onSuccess: ((filePath: String) -> Unit)?,
            onError: ((error: Throwable) -> Unit)?
        ) =
            selectImageDelegate.selectImage(Type.TakePhoto, onSuccess, onError)

        fun showSelectImageDialog(onSuccess: ((filePath: String) -> Unit)? = null) =
            showSelectImageDialog(onSuccess, null)

        fun showSelectImageDialog(
            onSuccess: ((filePath: String) -> Unit)?,
            onError: ((error: Throwable) -> Unit)?
        ) =
            selectImageDelegate.showSelectImageDialog(onSuccess, onError)

        fun selectImage(
            type: Type,
            onSuccess: ((filePath: String) -> Unit)? = null,
        ) = selectImage(type, onSuccess, null)

        fun selectImage(
            type: Type,
            onSuccess: ((filePath: String) -> Unit)?,
            onError: ((error: Throwable) -> Unit)?
        ) = selectImageDelegate.selectImage(type, onSuccess, onError)

        //endregion

        //region callbacks

        fun onImageSelectFailed(type: Type, throwable: Throwable) =
            @Suppress("DEPRECATION")
            onImageSelectFailed(throwable)

        /**
         * The typed callbacks default to these untyped ones, which do nothing, so a host that
         * overrides either form receives results.
         */
        @Deprecated(
            "use onImageSelectFailed(type, throwable) instead",
            ReplaceWith("onImageSelectFailed(type, throwable)", "hx.infrastructure.page.SelectImageDelegate.Type")
        )
        fun onImageSelectFailed(throwable: Throwable) {

        }

        fun onImageSelected(type: Type, filePath: String) =
            @Suppress("DEPRECATION")
            onImageSelected(filePath)

        @Deprecated(
            "use onImageSelected(type, filePath) instead",
            ReplaceWith("onImageSelected(type, filePath)", "hx.infrastructure.page.SelectImageDelegate.Type")
        )
        fun onImageSelected(filePath: String) {

        }

        val selectImageDelegate: SelectImageDelegate

        //endregion
    }

    data class PermissionResult(val permission: String, val result: Boolean)

    /**
     * results holds one entry per permission, with whether it was granted.
     */
    class PermissionDenyException(val results: Array<PermissionResult>, message: String) :
        RuntimeException(message)

    /**
     * The message is built from the type; for example, TakePhoto gives "Take photo is cancelled".
     */
    class CancellationException(type: Type) :
        RuntimeException(
            when (type) {
                Type.SelectImage -> "Select image"
                Type.TakePhoto -> "Take photo"
            } + " is cancelled"
        )

    /**
     * For example, resultCode 3 gives "Unknown activity result code: 3".
     */
    class UnknownResultException(val resultCode: Int) :
        RuntimeException("Unknown activity result code: $resultCode")

    /**
     * Every subscribed delegate receives these events, and its requested flag decides whether it
     * acts on one.
     */
    data class SelectImageSuccessEvent(
        val type: Type,
        val filePath: String
    ) : LiveEventBus.Event

    data class SelectImageErrorEvent(
        val type: Type,
        val error: Throwable
    ) : LiveEventBus.Event

    //endregion

    private fun add(fragment: Fragment) {
        // Added without a container, so the fragment has no view slot; every request uses the same
        // tag.
        requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .add(fragment, "SelectImageFragment")
            .commit()
    }

    private fun observe() {
        // Stops a second subscription when ON_CREATE reaches observe() through more than one
        // registered lifecycle observer.
        if (observed) return
        observed = true
        LiveEventBus.with(SelectImageSuccessEvent::class)
            .observe(lifecycleOwner) { onImageSelectedInternal(it.type, it.filePath) }
        LiveEventBus.with(SelectImageErrorEvent::class)
            .observe(lifecycleOwner) { onImageSelectFailedInternal(it.type, it.error) }
    }

    private fun removeObserver() {
        // Clearing observed lets a later request register for lifecycle events and subscribe
        // again.
        if (!observed) return
        observed = false
        LiveEventBus.with(SelectImageSuccessEvent::class).removeObserver(lifecycleOwner)
        LiveEventBus.with(SelectImageErrorEvent::class).removeObserver(lifecycleOwner)
    }
}
