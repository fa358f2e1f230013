/*
 * Holds the withdraw screen's state as Compose-observable properties. load() fills them in one
 * coroutine, in this order: wallet, withdraw rule, Douyin bind, Alipay bind, then pay-password
 * status. The UI writes channel, amount and flash directly, gates the form with
 * validateForSubmit(), and then calls submit() with the password, which sets done on success.
 * Amounts stay strings and are parsed to Double only when checked.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.WithdrawReq
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch

/** 提现申请 ViewModel。 */
class WithdrawViewModel : ViewModel() {

    /** 加载中状态与顶部错误（取钱包或提现规则首个失败的消息）；规则失败不阻塞，沿用默认值 */
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null); private set
    var balance by mutableStateOf("0.00"); private set
    /**
     * Starting value only; load() replaces it with the wallet's value or "2.00", and a non-blank
     * rule amount_min then overrides that.
     */
    var minAmount by mutableStateOf("10.00"); private set
    var feeRate by mutableStateOf("0.01"); private set
    var feeMin by mutableStateOf("1.00"); private set
    var feeMax by mutableStateOf("25.00"); private set
    /**
     * Stays "0.00" unless the rule sets cut_available.
     */
    var cutValue by mutableStateOf("0.00"); private set
    var tips by mutableStateOf(""); private set

    /** 抖音/支付宝绑定状态（load 中拉取失败视为未绑定） */
    var boundDouyin by mutableStateOf(false); private set
    var boundAlipay by mutableStateOf(false); private set

    /** 用户是否已设置支付密码（拉取失败按"未设置"处理，阻止提交） */
    var hasPayPassword by mutableStateOf(false); private set

    /** 抖音收款通道临时维护开关（从提现规则拉取；维护期校验拦截并默认改选支付宝） */
    var douyinMaintenance by mutableStateOf(false); private set
    var douyinMaintenanceText by mutableStateOf(""); private set

    /** 提现通道 douyin 抖音 / alipay 支付宝（默认抖音） */
    var channel by mutableStateOf("douyin")

    var amount by mutableStateOf("")

    /**
     * Also blocks repeated submit() calls while a request is in flight.
     */
    var submitting by mutableStateOf(false); private set

    /** 提现申请是否已提交成功 */
    var done by mutableStateOf(false); private set

    /** 表单校验错误 / 成功提示 */
    var flash by mutableStateOf<String?>(null)

    /**
     * Each later request runs even if an earlier one failed. error keeps only the first failure
     * message, because the rule catch writes it only when error is still null.
     */
    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val d = apiCall { ApiClient.service.wallet() }
                balance = d?.balance ?: "0.00"
                minAmount = d?.min_withdraw_amount ?: "2.00"
            } catch (e: ApiException) { error = e.message }
            // 提现规则失败不阻塞：保留已有默认值
            try {
                // Runs after the wallet call, so a non-blank rule minimum wins over the wallet's
                // min_withdraw_amount.
                val r = apiCall { ApiClient.service.withdrawRule() }
                // 多别名兜底；取值为空时保留原值
                val amin = r.str("amount_min", "min_amount"); if (amin.isNotBlank()) minAmount = amin
                val frate = r.str("rate", "fee_rate", "fee"); if (frate.isNotBlank()) feeRate = frate
                val fmin = r.str("fee_min"); if (fmin.isNotBlank()) feeMin = fmin
                val fmax = r.str("fee_max"); if (fmax.isNotBlank()) feeMax = fmax
                // With cut_available false, the result is "0.00" whatever cut_value says. With it
                // true and cut_value blank, the result is also "0.00".
                cutValue = if (r.bool("cut_available")) (r.str("cut_value").takeIf { it.isNotBlank() } ?: "0.00") else "0.00"
                tips = r.str("tips")
                // 抖音通道临时维护：优先接口下发开关与文案；无文案时回落默认提示
                douyinMaintenance = r.bool("douyin_maintenance")
                douyinMaintenanceText = r.str("douyin_maintenance_text").ifBlank { "抖音提现通道临时维护中，请选择「支付宝」提现（充值不受影响）" }
                // 维护期默认选中改为支付宝，避免默认抖音被校验/提交拦截
                if (douyinMaintenance && channel == "douyin") channel = "alipay"
            } catch (e: ApiException) { if (error == null) error = e.message }
            // 绑定状态查询；失败视为未绑定
            boundDouyin = try { apiCall { ApiClient.service.douyinBindStatus() }.bool("pay_bound") } catch (e: ApiException) { false }
            // Unlike refreshBind(), a failure here resets the flag to false.
            boundAlipay = try {
                // 字段名 bound，保留 is_bound 别名兜底
                apiCall { ApiClient.service.alipayBindStatus() }.bool("bound", "is_bound")
            } catch (e: ApiException) { false }
            // 支付密码设置状态；拉取失败按"未设置"处理
            hasPayPassword = try {
                apiCall { ApiClient.service.payPasswordStatus() }.bool("has", "has_password", "set", "is_set")
            } catch (e: ApiException) { false }
            loading = false
        }
    }

    /** 重拉抖音/支付宝绑定状态；请求失败时保持当前值，不误判为未绑定 */
    fun refreshBind() {
        viewModelScope.launch {
            // Falls back to the current value, so a failed refresh after a good load() still
            // counts as bound.
            boundDouyin = try { apiCall { ApiClient.service.douyinBindStatus() }.bool("pay_bound") } catch (e: ApiException) { boundDouyin }
            boundAlipay = try {
                // 同 load()：字段名 bound，保留 is_bound 别名兜底（失败时保持当前值）
                apiCall { ApiClient.service.alipayBindStatus() }.bool("bound", "is_bound")
            } catch (e: ApiException) { boundAlipay }
        }
    }

    /** 提交前校验：维护状态、支付密码、金额与绑定状态 */
    fun validateForSubmit(): Boolean {
        // 维护期先于其它校验：选中抖音且维护开关开启一律拦截
        if (channel == "douyin" && douyinMaintenance) { flash = douyinMaintenanceText; return false }
        // 支付密码未设置 → 拦截提交，提示先去设置
        if (!hasPayPassword) { flash = "请先设置支付密码"; return false }
        // Example: with amount "5" and minAmount "10.00", the method sets the flash "最低提现 10.00
        // 元". Blank, "0" or non-numeric input gets the enter-amount message instead.
        val v = amount.toDoubleOrNull()
        if (v == null || v <= 0) { flash = "请输入提现金额"; return false }
        // If minAmount does not parse, the minimum becomes 0.0. If balance does not parse, the
        // limit is 0.0, so every positive amount fails the balance check.
        if (v < (minAmount.toDoubleOrNull() ?: 0.0)) { flash = "最低提现 $minAmount 元"; return false }
        if (v > (balance.toDoubleOrNull() ?: 0.0)) { flash = "提现金额超过可用余额"; return false }
        // 所选通道（抖音/支付宝）未绑定时拦截提交
        val bound = if (channel == "douyin") boundDouyin else boundAlipay
        if (!bound) { flash = "请先授权绑定收款账号"; return false }
        return true
    }

    fun submit(payPassword: String) {
        if (submitting) return
        // 支付密码必须为 6 位数字
        if (!Regex("\\d{6}").matches(payPassword)) { flash = "请输入 6 位支付密码"; return }
        // submit() does not re-run validateForSubmit(). An unparseable amount returns here with no
        // flash and without setting submitting.
        val v = amount.toDoubleOrNull() ?: return
        submitting = true
        viewModelScope.launch {
            try {
                // The amount goes through money(v); the third argument is always an empty string.
                apiCall { ApiClient.service.applyWithdraw(WithdrawReq(money(v), channel, "", payPassword)) }
                flash = "提现申请已提交，到账后可在提现记录查看"
                done = true
            } catch (e: ApiException) {
                // On failure, done stays false and the server's message is shown through flash.
                flash = e.message
            } finally { submitting = false }
        }
    }
}
