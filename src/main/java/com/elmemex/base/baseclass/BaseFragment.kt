/*
 * Base fragment that inflates getLayoutId and calls initView once its view exists, with a loading
 * dialog created on first use.
 */
package com.elmemex.base.baseclass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elmemex.base.widget.LoadingDialog

abstract class BaseFragment : Fragment() {

    /**
     * requireContext throws if the fragment is not attached when the dialog is first needed.
     */
    private val loadingDialog by lazy { LoadingDialog(requireContext()) }

    abstract fun getLayoutId(): Int

    open fun initView() {}

    /**
     * attachToRoot is false because the fragment manager adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    open fun showLoading() = loadingDialog.show()

    open fun dismissLoading() = loadingDialog.dismiss()
}
