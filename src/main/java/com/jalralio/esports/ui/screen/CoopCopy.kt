/*
 * Fixed prompt strings for the cooperation-mode page: one per review state, plus a tax disclaimer
 * and an individual-mode notice.
 */
package com.jalralio.esports.ui.screen

/** 合作方式页的提示文案。 */
internal object CoopCopy {
    const val DISCLAIMER = "上述合作方式与税务处理，以国家现行税收法律法规及平台最新规则为准"
    const val PENDING = "请先选择合作方式并提交平台审核，审核通过后方可上线接单"
    const val REVIEWING = "合作方式审核中，暂不可上线接单"
    const val LOCKED = "合作方式已通过审核，当前档位不可更改"
    const val REJECTED = "审核未通过，请联系客服协助处理"
    const val INDIVIDUAL_OFF = "个体经营合作已调整：请前往「俱乐部」平台申请入驻"
}
