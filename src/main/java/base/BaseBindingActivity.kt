/*
 * Builds each screen in a fixed order: inflate the toolbar, put the subclass's view inside it,
 * make back finish the activity, set the content, and only then call init() and bindViews(), so
 * both can use binding and the toolbar.
 */
package base

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import permission.ui.binding.BaseToolbarBinding

/**
 * An activity under the perms_layout_base_toolbar bar: the subclass's binding is inflated into the
 * bar's root, then init() and bindViews() run.
 */
abstract class BaseBindingActivity<VB : ViewBinding> : AppCompatActivity() {

    lateinit var binding: VB
    private lateinit var toolbarBinding: BaseToolbarBinding

    abstract fun createBinding(parent: ViewGroup?): VB

    abstract fun init()

    abstract fun bindViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarBinding = BaseToolbarBinding.inflate(layoutInflater)
        // The subclass must not attach its view to this parent, because the next line adds it, and
        // Android throws if a view already has a parent.
        binding = createBinding(toolbarBinding.root)
        toolbarBinding.root.addView(binding.root)
        toolbarBinding.ivBack.setOnClickListener { finish() }
        setContentView(toolbarBinding.root)
        init()
        bindViews()
    }

    /**
     * Works only after onCreate; before that, reading the uninitialised lateinit property throws.
     */
    fun setToolbarTitle(title: String) {
        toolbarBinding.title.text = title
    }
}
