package com.zenvivel.switchmodel.bean

/**
 * The ad-switch server's reply, read by Gson: a status code and one entry per ad slot.
 */
class SMResponseData {
    var statusCode: Int = 0
    var data: List<DataBean> = emptyList()

    /**
     * One ad slot: its key, its ad sources joined by a separator, and whether it is open.
     */
    class DataBean {
        var uadActionKey: String = ""
        var uadSdkSort: String = ""
        var adIsOpen: Boolean = false
    }
}
