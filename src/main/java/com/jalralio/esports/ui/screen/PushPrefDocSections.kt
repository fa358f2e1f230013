/*
 * Renders two fixed policy pages about personalized push, recommendation and the smart ordering
 * algorithm, each built from DocTitle headings and DocText paragraphs separated by Spacers. Each
 * lambda is created once by composableLambdaInstance with a fixed integer key and then cast back
 * to a plain @Composable () -> Unit, which is the cast the UNCHECKED_CAST suppression covers. The
 * lambdas hold no state and take no parameters, so a caller just invokes one inside its own
 * composable content.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas, created once under fixed group keys
@Suppress("UNCHECKED_CAST")
internal object PushPrefDocSections {
  /**
   * Six sections, each a DocTitle followed by one to three DocText paragraphs; only the last
   * section has no trailing spacer, so nothing follows its paragraph.
   */
  internal val personalizedPushDoc: @Composable (() -> Unit) = composableLambdaInstance(1018462263, false, @Composable {
      DocTitle("个性化推送与服务个性化")

      DocText("本页用于管理你在平台内的个性化推送偏好。关闭后，对应内容将停止个性化推送，改为按规则随机推送。")

      // 12.dp separates sections; 8.dp is used only between paragraphs of one section, in
      // recommendAlgorithmDoc.
      Spacer(
          modifier = Modifier.height(12.dp)
      )

      DocTitle("个性化推荐说明")

      DocText("为帮助你更快发现合适的内容，本平台会基于你在平台内的使用习惯（如浏览的服务类型、历史订单、关注的游戏与达人等），为你推荐可能感兴趣的订单、服务与达人。")

      DocText("关于个性化评分：帮助信息，非客户正式交付物可作为个性化推荐依据；个性化推荐不会影响账号安全与资金安全。你可随时通过上方开关调整。")

      Spacer(
          modifier = Modifier.height(12.dp)
      )

      DocTitle("个性化推送说明")

      DocText("「个性化推送」开启后，平台将根据你在平台内的使用习惯，向你推送可能感兴趣的订单提醒、开黑找搭子、达人推荐、优惠活动等内容。")

      DocText("关闭后，平台不再基于你的使用习惯向你发送上述个性化通知；重要的服务类通知（如订单状态、审核结果、提现到账等）仍会正常送达，不受影响。")

      Spacer(
          modifier = Modifier.height(12.dp)
      )

      DocTitle("关于个性化广告")

      DocText("本平台不展示第三方个性化广告，你在本平台看到的内容均与平台使用体验相关，如有推广链接会以「活动」「推广」标识展示，不会基于第三方跟踪数据向你投放广告。")

      Spacer(
          modifier = Modifier.height(12.dp)
      )

      DocTitle("智能发单算法公示及说明")

      DocText("《互联网信息服务算法推荐管理规定》要求：算法推荐服务提供者向用户提供信息推送服务的，应当同时向用户提供不针对其个人特征的选项。在用户选择关闭算法推荐服务或服务调整时，算法推荐服务提供者应当立即停止相关推送。")

      DocText("本平台默认推荐算法基于用户兴趣标签、浏览/下单/收藏行为、地区、设备等特征进行内容排序与展示。当你在本页开启/关闭下列功能时，对应推荐算法将发生相应变化。")

      DocText("推荐算法的核心目标是：基于你的偏好，为你展示更可能感兴趣的内容；其精度与偏好标签的丰富度正相关。")

      Spacer(
          modifier = Modifier.height(12.dp)
      )

      DocTitle("如何管理")

      // The three bullet lines are joined with newlines into a single DocText, so they render as
      // one paragraph with line breaks rather than as separate DocText blocks.
      DocText("• 上方开关可分别禁用「订单 / 俱乐部 / 达人 / 平台内容」的个性化推送，禁用后对应内容改为随机推送。\n" +

          "• 你可以在系统「设置 - 通知」中关闭本平台的通知权限，停止接收推送消息；关闭个性化不影响订单状态、审核结果等必要服务通知。\n" +

          "• 你可以在「设置 - 应用权限」中查看本平台申请的系统权限及其用途。")
  }) as @Composable (() -> Unit)

  /**
   * Unlike personalizedPushDoc, the content sits in its own Column, so it stacks even if the
   * caller's layout does not; Top and Start equal Column's defaults.
   */
  internal val recommendAlgorithmDoc: @Composable (() -> Unit) = composableLambdaInstance(1877987477, false, @Composable {
      // Modifier.Companion is the empty Modifier, so the Column adds no size, padding or
      // background of its own.
      Column(
          modifier = Modifier.Companion,
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start
      ) {
        DocTitle("推荐算法说明")

        DocText("本平台的推荐算法基于你在平台内的功能使用数据计算，包括：消费习惯、下单过的俱乐部与达人、常玩的游戏、频繁访问查看的俱乐部与达人、常接单的游戏等。")

        Spacer(
            modifier = Modifier.height(8.dp)
        )

        DocText("我们不会使用手机型号、消费水平、第三方共享来源等数据来计算推荐，请您悉知；算法数据源仅限于你在平台内的功能使用习惯。")

        Spacer(
            modifier = Modifier.height(12.dp)
        )

        DocTitle("个性化推送说明")

        // This paragraph is identical to the one personalizedPushDoc shows under a different
        // title, so editing one copy leaves the other unchanged.
        DocText("为帮助你更快发现合适的内容，本平台会基于你在平台内的使用习惯（如浏览的服务类型、历史订单、关注的游戏与达人等），为你推荐可能感兴趣的订单、服务与达人。")

        Spacer(
            modifier = Modifier.height(12.dp)
        )

        DocTitle("关于个性化广告")

        DocText("本平台不开展个性化广告业务，个性化推送与个性化推荐中不包含个性化广告。我们不会将你的个人信息用于向第三方投放广告，也不会向第三方出售你的个人信息。")

        Spacer(
            modifier = Modifier.height(12.dp)
        )

        DocTitle("智能发单算法公示及说明")

        // The 20 yuan per hour figure is display text only; nothing in this lambda computes or
        // checks a price.
        DocText("智能发单算法根据本平台内「同一游戏 + 同一服务类型」的历史成交订单，动态计算并推荐服务费用与服务时间；算法结果随平台数据实时变化，并非固定公式或固定价格。对于陪玩服务，算法还会参考《云南省人力资源和社会保障厅关于调整最低工资标准的通知》中云南三类地区 20 元/小时的最低工资标准，建议服务费用不低于该文件时薪。")

        Spacer(
            modifier = Modifier.height(8.dp)
        )

        DocText("你可以随时通过上方「智能发单算法」开关关闭该服务，关闭后下单需自行手动定价，该开关不影响个性化推送与服务等其他功能。")

        Spacer(
            modifier = Modifier.height(12.dp)
        )

        DocTitle("如何管理")

        // Same three points as the bulleted list in personalizedPushDoc, but numbered, and again
        // joined into one DocText.
        DocText("1. 上方开关可分别关闭订单 / 俱乐部 / 达人 / 平台内容的个性化推送，关闭后对应内容改为随机推送。\n" +

            "2. 你可以在系统「设置 - 通知」中关闭本平台的通知权限，停止接收推送消息；关闭个性化不影响订单状态、审核结果等必要服务通知。\n" +

            "3. 你可以在「设置 - 应用权限」中查看本平台申请的系统权限及其用途。")
      }
  }) as @Composable (() -> Unit)
}
