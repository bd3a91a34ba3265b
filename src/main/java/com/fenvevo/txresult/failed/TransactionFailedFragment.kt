/*
 * Shows the failed-transaction screen and forwards its dismiss button tap to the view model. The
 * Dagger injection in onAttach sets the factory before onViewCreated wires the button, so the
 * lazily built view model is first created on the first tap.
 */
package com.fenvevo.txresult.failed

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.extensions.viewBinding
import com.fenvevo.txresult.R
import com.fenvevo.txresult.api.TransactionResultFragment
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler
import com.fenvevo.txresult.databinding.FragmentTransactionFailedBinding
import com.fenvevo.txresult.util.adjustLayout
import javax.inject.Inject

class TransactionFailedFragment :
    TransactionResultFragment(R.layout.fragment_transaction_failed) {

    @Inject
    lateinit var viewModelFactory: TransactionFailedViewModel.TransactionFailedViewModelFactory

    private val binding: FragmentTransactionFailedBinding by viewBinding(FragmentTransactionFailedBinding::bind)

    /**
     * The view model is created on first access with the injected factory, so it must not be read
     * before onAttach has run the injection.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            viewModelFactory
        ).get(TransactionFailedViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This injection runs after super.onAttach and before any view is created.
        TxResultDaggerHandler.getTxResultInternalComponent().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()

        requireActivity().adjustLayout()
    }

    private fun setupViews() {
        binding.btnDismiss.setOnClickListener { viewModel.dismiss() }
    }
}
