/*
 * Combines two separate callbacks into one GenericOperationSuccessFailureListener. The returned
 * object forwards each success call to onSuccess and each failure call to onFailure, passing along
 * the failure's possibly null operator and error.
 */
package io.mpos.shared.accessories.modules.listener

import io.mpos.errors.MposError

object GenericOperationSuccessFailureListenerFactory {
/**
 * JvmStatic lets Java callers call this as a static method of the object.
 */
@JvmStatic
fun <O : Any, D : Any> genericOperationSuccessFailureListener(onSuccess : GenericOperationSuccessListener <O, D>, onFailure : GenericOperationFailureListener <O>): GenericOperationSuccessFailureListener <O, D>
{
    return object : GenericOperationSuccessFailureListener<O,D>{
        override fun onOperationSuccess(operator: O, data: D) {
            onSuccess.onOperationSuccess(operator, data)
        }

        override fun onOperationFailure(operator: O?, error: MposError?) {
            onFailure.onOperationFailure(operator, error)
        }
    }
}
}
