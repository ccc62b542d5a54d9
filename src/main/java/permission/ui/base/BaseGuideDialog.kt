package permission.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/**
 * A permission dialog: the analytics params passed as the fragment's arguments become args before
 * showContent() and initListeners() run on the created view.
 */
abstract class BaseGuideDialog<VB : ViewBinding> : DialogFragment() {

    var binding: VB? = null

    abstract var args: Bundle?

    abstract fun createBinding(): VB

    abstract fun showContent()

    abstract fun initListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        args = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = createBinding()
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showContent()
        initListeners()
    }
}
