/*
 * Renders a user's profile page from the JSON object that ProfileHomeViewModel loads, and reloads
 * it whenever the user id or ProfileEditBus.version changes. ProfileHomeScreen reads every field
 * out of vm.data with the core.net getters. It then stacks a background banner, an identity card,
 * a stats row, an optional profile card, a badge card and a credit card. On the viewer's own page
 * it adds edit entry points and makes the stats clickable; on anyone else's page it shows a follow
 * button that calls vm.toggleFollow. The private composables below only draw the values and
 * callbacks they are handed, while Badge is internal so it can be reused elsewhere in the module.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonPrimitive

/** 个人主页 + 关注按钮。 */
@Composable
fun ProfileHomeScreen(
    userId: Int,
    onBack: () -> Unit,
    onOpenFollowing: () -> Unit = {},
    onEditProfile: () -> Unit = {},
    vm: ProfileHomeViewModel = viewModel(),
) {
    // userId 变化或编辑资料后版本号变化 → 重新加载
    val editVersion = ProfileEditBus.version
    // LaunchedEffect cancels and restarts its coroutine when either key changes, so both a
    // navigation to another user and a completed edit trigger a fresh load.
    LaunchedEffect(userId, editVersion) { vm.load(userId) }
    val ctx = LocalContext.current
    // Keyed on the message itself: after the toast, flash is reset to null, so a later message
    // with identical text still changes the key and is shown again.
    LaunchedEffect(vm.flash) {
        vm.flash?.let { toast(ctx, it); vm.flash = null }
    }
    // The userId > 0 guard means a zero or negative id is never treated as the own page, even when
    // myId happens to hold the same value.
    val isSelf = userId > 0 && userId == vm.myId

    LuyiPage(
        "个人主页", onBack,
        trailing = {
            // 自己的主页：右上角入口进编辑页
            if (isSelf) {
                Text(
                    "编辑资料",
                    color = LuyiColor.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clickable { onEditProfile() }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                )
            }
        },
    ) {
        // Loading is checked before error, so a retry shows the spinner even while a previous
        // error is still set. vm.error is a property of another object and cannot be smart-cast,
        // hence the elvis default on the next line.
        when {
            vm.loading -> LoadingBox()
            vm.error != null -> ErrorBox(vm.error ?: "加载失败") { vm.load(userId) }
            else -> {
                val u = vm.data
                // A blank nickname becomes the placeholder, so name is never blank and AvatarBox
                // always has a first character to draw.
                val name = str(u, "nickname").ifBlank { "未设置昵称" }
                val avatar = str(u, "avatar")
                val bg = str(u, "background")
                val frame = str(u, "avatar_frame")
                val showId = str(u, "show_id")
                // Real-name verification counts only when the status equals exactly 1; any other
                // number shows no badge.
                val real = int_(u, "realname_status") == 1
                val memberObj = obj(u, "member")
                // With no member object, isMember is false and memberLabel is empty, so the member
                // badge is skipped.
                val isMember = memberObj?.let { bool(it, "is_member") } ?: false
                val memberLabel = memberObj?.let { str(it, "label") } ?: ""
                val regDays = int_(u, "registered_days")
                val credit = int_(u, "credit_score")
                // 资料字段
                val intro = str(u, "intro")
                val genderText = str(u, "gender_text")
                val birthday = str(u, "birthday")
                val constellation = str(u, "constellation")
                val location = str(u, "location")
                val hometown = str(u, "hometown")
                val school = str(u, "school")
                val ipLocation = str(u, "ip_location")
                // Both key spellings are handed to int_ for the following count.
                val following = int_(u, "follow_count", "following_count")
                val likes = int_(u, "likes_count")
                // Only primitive entries survive as their text content; objects or arrays inside
                // badges are dropped by mapNotNull.
                val badges = list(u, "badges").mapNotNull { (it as? JsonPrimitive)?.content }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = LuyiDimen.pageH, top = 12.dp, end = LuyiDimen.pageH, bottom = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
                ) {
                    // 背景区（无背景图则显示渐变；自己的主页可点进编辑页换背景图）
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(160.dp)
                            .clip(RoundedCornerShape(LuyiDimen.radiusLg))
                            .background(
                                Brush.linearGradient(listOf(LuyiColor.primaryLight, LuyiColor.primaryDeep)),
                            ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The image is drawn over the gradient box, so the gradient shows whenever
                        // bg is blank and while the image is still loading.
                        if (bg.isNotBlank()) {
                            AsyncImage(
                                model = bg,
                                contentDescription = "背景图",
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                        // Declared after the image so it is drawn on top of it; the 0x66 alpha
                        // keeps the background visible behind the label.
                        if (isSelf) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(10.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(Color(0x66000000))
                                    .clickable { onEditProfile() }
                                    .padding(horizontal = 10.dp, vertical = 5.dp),
                            ) {
                                Text("修改背景图", color = Color.White, fontSize = 11.sp)
                            }
                        }
                    }

                    // 信息区（头像、昵称、徽标、ID；他人主页显示关注按钮）
                    CardX {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Avatar diameter 76 gives an 86dp box, leaving room for the frame
                                // overlay.
                                AvatarBox(avatar, name, frame, 76)
                                Spacer(Modifier.width(14.dp))
                                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(name, color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Black)
                                        if (real) {
                                            Spacer(Modifier.width(5.dp))
                                            Badge("实名", BadgeTone.Green)
                                        }
                                        // 会员：仅徽标展示
                                        if (isMember) {
                                            Spacer(Modifier.width(5.dp))
                                            // Labels starting with "至尊" get the gold tone; every
                                            // other member label uses green.
                                            Badge(memberLabel, if (memberLabel.startsWith("至尊")) BadgeTone.Gold else BadgeTone.Green)
                                        }
                                        // The weighted spacer takes all remaining width, pushing
                                        // the edit chip to the end of the name row.
                                        Spacer(Modifier.weight(1f))
                                        if (isSelf) {
                                            Box(
                                                modifier = Modifier
                                                    .clip(RoundedCornerShape(6.dp))
                                                    .background(Color.White.copy(alpha = 0.8f))
                                                    .clickable { onEditProfile() }
                                                    .padding(horizontal = 6.dp, vertical = 3.dp),
                                            ) {
                                                Text("编辑", color = LuyiColor.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                            }
                                        }
                                    }
                                    Text("ID $showId", color = LuyiColor.primary, fontSize = 11.sp)
                                }
                            }
                            // The follow button appears only on another user's page, and it always
                            // toggles the user being viewed.
                            if (!isSelf) {
                                FollowButton(vm.isFollowed, vm.followLoading) { vm.toggleFollow(userId) }
                            }
                        }
                    }

                    // 关注 / 粉丝 / 被赞（自己的主页上关注/粉丝是可点入口）
                    CardX {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceAround,
                        ) {
                            // Following and fans share the same onOpenFollowing callback, and only
                            // on the own page; a null onClick leaves StatItem unclickable.
                            StatItem("$following", "关注", onClick = if (isSelf) onOpenFollowing else null)
                            // The fans count comes from the view model rather than the profile
                            // JSON.
                            StatItem("${vm.fansCount}", "粉丝", onClick = if (isSelf) onOpenFollowing else null)
                            StatItem("$likes", "被赞")
                        }
                    }

                    // 个人资料卡（有任一资料才展示）
                    val hasProfile = intro.isNotBlank() || genderText.isNotBlank() || birthday.isNotBlank() ||
                        location.isNotBlank() || hometown.isNotBlank() || school.isNotBlank()
                    // The card is shown when intro, gender, birthday, location, hometown or school
                    // is non-blank; ipLocation is shown in BadgeCard instead.
                    if (hasProfile) {
                        CardX {
                            InfoCard(intro, genderText, birthday, constellation, location, hometown, school)
                        }
                    }

                    // 荣誉勋章
                    CardX {
                        BadgeCard(badges, isSelf, onEditProfile, frame, ipLocation)
                    }

                    // 信用分卡
                    CardX {
                        CreditCard(credit, regDays)
                    }

                    BottomSpacer(20)
                }
            }
        }
    }
}

/**
 * One stat column: the value above its label. The click modifier is attached only when a callback
 * is given, so null yields no ripple or touch target.
 */
@Composable
private fun StatItem(v: String, l: String, onClick: (() -> Unit)? = null) {
    // onClick 非空才挂点击
    val mod = if (onClick != null) Modifier.clickable { onClick() } else Modifier
    Column(modifier = mod, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(v, color = LuyiColor.text, fontSize = 18.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(4.dp))
        Text(l, color = LuyiColor.textSecondary, fontSize = 12.sp)
    }
}

/**
 * Both variants are disabled while loading, so a second tap cannot start another toggle. Only the
 * unfollowed variant swaps its label to "处理中…"; the followed variant keeps "已关注" throughout.
 */
@Composable
private fun FollowButton(followed: Boolean, loading: Boolean, onClick: () -> Unit) {
    if (followed) {
        OutlinedButton(
            onClick = onClick, enabled = !loading, modifier = Modifier.fillMaxWidth().height(40.dp),
            shape = RoundedCornerShape(20.dp),
        ) { Text("已关注", fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    } else {
        Button(
            onClick = onClick, enabled = !loading,
            modifier = Modifier.fillMaxWidth().height(40.dp),
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = LuyiColor.primary),
        ) { Text(if (loading) "处理中…" else "关注", fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    }
}

/**
 * Draws a circular avatar of s dp inside an (s + 10) dp box, with an optional frame image over it.
 */
@Composable
private fun AvatarBox(avatar: String, name: String, frame: String, s: Int) {
    // 固定容器 = 头像尺寸 + 挂件叠加区；无挂件则不显示，头像居中叠上
    Box(modifier = Modifier.size((s + 10).dp), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .size(s.dp)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(LuyiColor.primaryLight, LuyiColor.primary))),
            contentAlignment = Alignment.Center,
        ) {
            // The first character of name is drawn first and the avatar image is layered over it,
            // so the initial shows while the image loads or when avatar is blank. For s = 76 the
            // font is 76 / 2.4 ≈ 31.7sp.
            Text(name.take(1), color = Color.White, fontSize = (s / 2.4).sp, fontWeight = FontWeight.Black)
            if (avatar.isNotBlank()) {
                AsyncImage(model = avatar, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
        }
        // The frame fills the larger outer box with Fit and is drawn last, so it sits over the
        // avatar.
        if (frame.isNotBlank()) {
            AsyncImage(model = frame, contentDescription = "头像挂件", contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
        }
    }
}

/** 徽标（实名/会员等）：按色调取底色与字色。 */
@Composable
internal fun Badge(text: String, tone: BadgeTone) {
    // Each tone maps to a fixed pair of background and text colours.
    val (bg, fg) = when (tone) {
        BadgeTone.Green -> Color(0xFFE2F9EF) to Color(0xFF00A862)
        BadgeTone.Gray -> Color(0xFFF1F0F5) to LuyiColor.textSecondary
        BadgeTone.Gold -> Color(0xFFFFF6E3) to Color(0xFFFFB02E)
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(bg)
            .padding(horizontal = 7.dp, vertical = 2.dp),
    ) { Text(text, color = fg, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
}

/** 个人资料卡：简介 + 非空的资料项。 */
@Composable
private fun InfoCard(
    intro: String, genderText: String, birthday: String, constellation: String,
    location: String, hometown: String, school: String,
) {
    // Emits its children straight into the caller's CardX content.
    Text("个人资料", color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    if (intro.isNotBlank()) {
        Spacer(Modifier.height(8.dp))
        Text(intro, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 19.sp)
    }
    Spacer(Modifier.height(4.dp))
    // Birthday and constellation share one row, joined by " · " and skipping whichever is blank;
    // for example, a blank birthday with a constellation set shows only the constellation. Any row
    // whose value is blank is dropped.
    listOf(
        "性别" to genderText, "生日" to listOf(birthday, constellation).filter { it.isNotBlank() }.joinToString(" · "),
        "所在地" to location, "家乡" to hometown, "学校" to school,
    ).filter { it.second.isNotBlank() }.forEach { (k, v) -> KvRow(k, v) }
}

/** 荣誉勋章卡：勋章列表（空则提示），头像挂件与 IP 属地。 */
@Composable
private fun BadgeCard(badges: List<String>, isSelf: Boolean, onEditProfile: () -> Unit, frame: String, ipLocation: String) {
    // The weighted title takes the spare width, so the own-page edit link sits at the right edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("荣誉勋章", color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        if (isSelf) {
            Text("编辑资料", color = LuyiColor.primary, fontSize = 12.sp, modifier = Modifier.clickable { onEditProfile() })
        }
    }
    Spacer(Modifier.height(8.dp))
    if (badges.isEmpty()) {
        Text("暂无勋章", color = LuyiColor.textFaint, fontSize = 12.sp)
    } else {
        // All badges go in one non-wrapping Row in the gold tone.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) { badges.forEach { Badge(it, BadgeTone.Gold) } }
    }
    // Only the fact that a frame is worn is shown here, not the frame image.
    if (frame.isNotBlank()) KvRow("头像挂件", "已佩戴")
    if (ipLocation.isNotBlank()) KvRow("IP 属地", ipLocation)
}

/** 信用分卡：分数、等级与注册天数。 */
@Composable
private fun CreditCard(credit: Int, regDays: Int) {
    // levelOf supplies the level text and the colour of the score.
    val (level, color) = levelOf(credit)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("信用分", color = LuyiColor.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Text("$credit", color = color, fontSize = 24.sp, fontWeight = FontWeight.Black)
        }
        // The badge tone uses its own threshold apart from levelOf: 75 gives green and 74 gives
        // gray.
        Badge(level, if (credit >= 75) BadgeTone.Green else BadgeTone.Gray)
    }
    Spacer(Modifier.height(6.dp))
    Text("已注册 $regDays 天", color = LuyiColor.textFaint, fontSize = 11.sp)
}
