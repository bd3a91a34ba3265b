package com.fenvevo.txresult.api

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Base of the transaction result screens that TxResultApi hands out.
 */
abstract class TransactionResultFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId)
