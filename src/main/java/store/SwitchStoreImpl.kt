/*
 * Wraps the ad-switch server reply, which may be null, as a SwitchStore.
 */
package store

import com.zenvivel.switchmodel.bean.SMResponseData

class SwitchStoreImpl(private val responseData: SMResponseData?) : SwitchStore
