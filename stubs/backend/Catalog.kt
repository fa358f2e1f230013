// Games, zones and pricing limits, home feed, public notices, app version, activities,
// recommendations, runner pages and search, donation figures and the fee notice.
package stubs.backend

import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.json.JsonObject

fun gameJson(g: JsonObject) = mapOf(
    "id" to g.int("id"), "name" to g.str("name"), "letter" to g.str("letter"), "icon" to g.str("icon"),
    "icon_url" to g.str("icon"), "is_hot" to g.bool("is_hot"), "has_rank" to g.bool("has_rank"),
    "categories" to g["categories"],
)

fun gameOr404(id: Int): JsonObject = State.game(id) ?: bad("游戏不存在")
fun serversOf(gameId: Int) = State.list("servers").filter { it.int("game_id") == gameId }
fun ranksOf(gameId: Int) = State.list("ranks").filter { it.int("game_id") == gameId }
fun serviceTypesOf(gameId: Int) = State.list("service_types").filter { it.int("game_id") == gameId }

/** A rank of the game by name, id or numeric value, as its rank_value; null when unknown. */
fun rankValue(gameId: Int, rank: String?): Int? {
    if (rank.isNullOrBlank()) return null
    val ranks = ranksOf(gameId)
    ranks.firstOrNull { it.str("name") == rank }?.let { return it.int("rank_value") }
    val n = rank.toIntOrNull() ?: return null
    return (ranks.firstOrNull { it.int("id") == n } ?: ranks.firstOrNull { it.int("rank_value") == n })?.int("rank_value") ?: n
}

/** Price for amount units of a service type: (price, floor, ceil), floor/ceil kept within its limits. */
fun quote(st: JsonObject, amount: Double): Triple<BigDecimal, BigDecimal, BigDecimal> {
    val price = (st.dec("unit_price") * BigDecimal(amount)).setScale(2, RoundingMode.HALF_UP)
    val floor = (price * BigDecimal("0.8")).max(st.dec("min_price"))
    val ceil = (price * BigDecimal("1.5")).min(st.dec("max_price")).max(floor)
    return Triple(price, floor, ceil)
}

/** Units an order of this service type covers: rank steps, or hours/rounds/quantity. */
fun unitsOf(st: JsonObject, from: String?, to: String?, qty: Double?): Double =
    if (st.str("pricing_mode") == "rank") {
        val f = rankValue(st.int("game_id"), from); val t = rankValue(st.int("game_id"), to)
        if (f == null || t == null) 0.0 else (t - f).toDouble()
    } else qty ?: 0.0

fun runnerGames(u: User): List<JsonObject> = u.runner.ints("game_ids").mapNotNull { State.game(it) }

fun clubOf(u: User): JsonObject? = clubList().firstOrNull { u.id in it.ints("member_ids") }

/** A runner (or any user) as a list card: recommend, search, following. */
fun runnerCard(u: User, viewer: User?, reason: String = ""): Map<String, Any?> {
    val e = u.runner
    val done = State.orders.values.count { it.runnerId == u.id && it.status == 4 }
    return mapOf(
        "id" to u.id, "user_id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar,
        "is_esportsman" to u.isRunner, "level" to e.int("level"), "assess_level" to e.str("assess_level"),
        "available" to e.bool("is_available"), "is_available" to e.bool("is_available"), "accepting" to e.bool("is_available"),
        "order_count" to e.int("order_count") + done, "finished_count" to e.int("order_count") + done,
        "rating_avg" to e.str("rating_avg"), "credit_score" to u.creditScore, "intro" to e.str("intro"),
        "games" to runnerGames(u).map { mapOf("id" to it.int("id"), "name" to it.str("name")) },
        "game_names" to runnerGames(u).map { it.str("name") },
        "companion" to e["companion"], "followers_count" to followersOf(u.id),
        "is_followed" to (viewer != null && u.id in viewer.following), "reason" to reason,
    )
}

fun runnerDetail(u: User, viewer: User?): Map<String, Any?> {
    val e = u.runner
    val club = clubOf(u)
    val owned = clubList().firstOrNull { it.int("owner_id") == u.id }
    val month = now().take(7)
    val income = u.flows.filter { it.str("type") == "order_income" && it.str("created_at").startsWith(month) }
        .fold(BigDecimal.ZERO) { s, f -> s + f.dec("amount") }
    return e.toMap() + runnerCard(u, viewer) + mapOf(
        "uneed_id" to showId(u), "realname_status" to u.realnameStatus, "audit_status" to e.int("audit_status"),
        "cancel_count" to e.int("cancel_count"), "professional" to e.str("professional"), "cover" to e.str("cover"),
        "deposit_balance" to u.deposit.m(), "deposit_in_debt" to false, "income_month" to income.m(),
        "game_certs" to runnerGames(u).map {
            mapOf("game_id" to it.int("id"), "name" to it.str("name"), "zone_name" to it.str("name"), "zg_icon" to it.str("icon"))
        },
        "club" to club?.let { clubBrief(it) }, "owner_club" to owned?.let { clubBrief(it) },
        "is_club_owner" to (owned != null), "member" to if (u.isMember) mapOf("is_member" to true) else null,
    )
}

fun clubBrief(c: JsonObject) = mapOf("id" to c.int("id"), "name" to c.str("name"), "avatar" to c.str("avatar"))

/** How many orders the user placed per game id. */
fun orderedGames(u: User?): Map<Int, Int> =
    if (u == null) emptyMap() else State.orders.values.filter { it.customerId == u.id }.groupingBy { it.gameId }.eachCount()

private fun pct(rate: BigDecimal): String = (rate * BigDecimal(100)).stripTrailingZeros().toPlainString() + "%"
private fun range(t: JsonObject): String =
    if (t.str("max").isBlank()) "¥${t.str("min")} 以上" else "¥${t.str("min")}–${t.str("max")}"

internal fun catalogRoutes() {
    route("GET", "games", auth = false) { ok(State.list("games").map { gameJson(it) }) }
    route("GET", "games/{id}/servers", auth = false) { call ->
        ok(serversOf(gameOr404(call.pathInt("id")).int("id")).map { it.toMap() + ("name" to it["server_name"]) })
    }
    route("GET", "games/{id}/ranks", auth = false) { call ->
        val g = gameOr404(call.pathInt("id"))
        ok(mapOf("game_id" to g.int("id"), "has_rank" to g.bool("has_rank"), "ranks" to ranksOf(g.int("id"))))
    }
    route("GET", "games/{id}/service-types", auth = false) { call ->
        ok(serviceTypesOf(gameOr404(call.pathInt("id")).int("id")))
    }

    route("GET", "/api/v2/game-zones", auth = false) { call ->
        val cat = call.query("category").orEmpty()
        val games = State.list("games").filter { g ->
            cat.isBlank() || serviceTypesOf(g.int("id")).any { it.str("category") == cat }
        }
        ok(games.map { gameJson(it) })
    }
    route("GET", "/api/v2/game-zones/{gameId}", auth = false) { call ->
        val g = gameOr404(call.pathInt("gameId"))
        val id = g.int("id")
        val opts = State.seed.obj("zone_options").obj(id.toString())
        ok(mapOf(
            "game" to gameJson(g),
            "channels" to opts["channels"], "devices" to opts["devices"],
            "servers" to serversOf(id).map { mapOf("id" to it.int("id"), "value" to it.str("server_name"), "region" to it.str("region")) },
            "plays" to serviceTypesOf(id).map { st ->
                val mode = st.str("pricing_mode")
                mapOf(
                    "id" to st.int("id"), "category" to st.str("category"), "name" to st.str("name"),
                    "service_type" to st.str("code"), "service_type_id" to st.int("id"),
                    "component" to when (mode) { "hour" -> "companion_hour"; else -> mode },
                    "widget" to when (mode) { "rank" -> "rank_range"; "hour" -> "hours"; "round" -> "rounds"; else -> "qty" },
                    "rule" to st.toMap() + ("ranks" to if (mode == "rank") ranksOf(id).map { it.str("name") } else null),
                    "options" to emptyList<Any>(),
                )
            },
            "quotes" to State.users.values.filter { u -> u.isRunner && runnerGames(u).any { it.int("id") == id } }.map { u ->
                val c = u.runner.obj("companion")
                mapOf("esportsman_id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar,
                    "companion_enabled" to c.bool("enabled"), "price" to c.str("price"))
            },
        ))
    }
    route("GET", "/api/v2/pricing/limits", auth = false) { call ->
        val gameId = gameOr404(call.int("gameId")).int("id")
        val code = call.str("serviceType")
        val st = serviceTypesOf(gameId).firstOrNull { it.str("code") == code || it.str("id") == code } ?: bad("该游戏暂无此服务")
        val qty = when (st.str("pricing_mode")) {
            "hour" -> call.num("hours") ?: call.num("qty")
            "round" -> call.num("rounds") ?: call.num("qty")
            else -> call.num("qty")
        }
        val units = unitsOf(st, call.opt("from"), call.opt("to"), qty)
        val base = mapOf(
            "game_id" to gameId, "service_type" to st.str("code"), "pricing_mode" to st.str("pricing_mode"),
            "unit_label" to st.str("unit_label"), "unit_price" to st.str("unit_price"),
            "min_price" to st.str("min_price"), "max_price" to st.str("max_price"), "units" to units,
        )
        if (units <= 0) return@route ok(base + ("has_data" to false))
        val (price, floor, ceil) = quote(st, units)
        ok(base + mapOf("has_data" to true, "price" to price, "floor_price" to floor, "ceil_price" to ceil))
    }

    route("GET", "home/quick-games", auth = false) { call ->
        val u = call.user
        val personalized = u != null && u.pref("personalized") == 1 && u.pref("order_personalized") == 1
        val mine = if (personalized) orderedGames(u) else emptyMap()
        val games = State.list("games").sortedWith(compareByDescending<JsonObject> { mine[it.int("id")] ?: 0 }.thenByDescending { it.int("heat") })
        ok(mapOf(
            "policy" to State.seed.obj("home").str("quick_policy"), "personalized" to personalized,
            "games" to games.map { g ->
                val n = mine[g.int("id")] ?: 0
                gameJson(g) + ("reason" to when { n > 0 -> "你下过 $n 单"; g.bool("is_hot") -> "平台热门"; else -> "" })
            },
        ))
    }
    route("GET", "home/hot", auth = false) {
        val days = State.seed.obj("home").int("hot_window_days").takeIf { it > 0 } ?: 30
        val since = System.currentTimeMillis() - days * 86_400_000L
        val recent = State.orders.values.filter { it.createdMillis >= since }
        val counts = recent.groupingBy { it.gameId }.eachCount()
        val games = State.list("games").sortedWith(compareByDescending<JsonObject> { counts[it.int("id")] ?: 0 }.thenByDescending { it.int("heat") })
        val byType = recent.groupingBy { serviceTypeName(it) }.eachCount()
        ok(mapOf(
            "window_days" to days,
            "games" to games.mapIndexed { i, g ->
                val n = counts[g.int("id")] ?: 0
                mapOf("id" to g.int("id"), "name" to g.str("name"), "icon" to g.str("icon"),
                    "order_count" to n, "rank" to i + 1, "heat" to g.int("heat") + n * 10)
            },
            "service_types" to byType.entries.sortedByDescending { it.value }.map {
                mapOf("label" to it.key, "percent" to it.value * 100 / recent.size)
            },
        ))
    }

    route("GET", "public/banners", auth = false) { ok(State.list("banners")) }
    route("GET", "public/notices", auth = false) { ok(State.list("notices")) }
    route("GET", "public/popup-notice", auth = false) { ok(State.popupNotice) }
    route("GET", "app/version", auth = false) { call ->
        val v = releasedVersion ?: State.seed.obj("app_version")
        val current = call.int("version_code", Int.MAX_VALUE)
        ok(v + mapOf("has_update" to (v.int("version_code") > current), "platform" to call.str("platform", "android")))
    }

    route("GET", "activities", auth = false) { ok(State.list("activities")) }
    route("GET", "activities/{id}", auth = false) { call ->
        ok(State.list("activities").firstOrNull { it.int("id") == call.pathInt("id") } ?: bad("活动不存在"))
    }

    route("GET", "recommend/runners", auth = false) { call ->
        val u = call.user
        val personalized = u != null && u.pref("personalized") == 1 && u.pref("runner_personalized") == 1
        val mine = if (personalized) orderedGames(u) else emptyMap()
        fun overlap(r: User) = runnerGames(r).sumOf { mine[it.int("id")] ?: 0 }
        val runners = State.users.values.filter { it.isRunner && it.id != u?.id }
            .sortedWith(compareByDescending<User> { overlap(it) }
                .thenByDescending { it.runner.bool("is_available") }
                .thenByDescending { it.runner.dec("rating_avg") })
        page(runners.map { r ->
            val hit = runnerGames(r).firstOrNull { (mine[it.int("id")] ?: 0) > 0 }
            runnerCard(r, u, if (hit != null) "擅长你常玩的${hit.str("name")}" else "平台推荐")
        }, call, mapOf("personalized" to personalized))
    }
    route("GET", "recommend/clubs", auth = false) { call ->
        val u = call.user
        val personalized = u != null && u.pref("personalized") == 1 && u.pref("club_personalized") == 1
        val mine = if (personalized) orderedGames(u) else emptyMap()
        val clubs = clubList().sortedByDescending { c -> c.ints("game_ids").sumOf { mine[it] ?: 0 } }
        page(clubs.map { c ->
            val members = c.ints("member_ids").mapNotNull { State.users[it] }
            val hit = c.ints("game_ids").firstOrNull { (mine[it] ?: 0) > 0 }?.let { State.game(it) }
            clubBrief(c) + mapOf(
                "intro" to c.str("intro"), "owner_id" to c.int("owner_id"), "member_count" to members.size,
                "game_names" to c.ints("game_ids").mapNotNull { State.game(it)?.str("name") },
                "accepting" to c.int("accepting"),
                "reason" to if (hit != null) "擅长你常玩的${hit.str("name")}" else "平台推荐",
            )
        }, call, mapOf("personalized" to personalized))
    }

    route("GET", "esportsmen/{id}", auth = false) { call ->
        val u = State.users[call.pathInt("id")]?.takeIf { it.isRunner } ?: bad("打手不存在")
        ok(runnerDetail(u, call.user))
    }
    route("GET", "esportsmen/{id}/reviews", auth = false) { call ->
        val id = call.pathInt("id")
        page(State.reviews.filter { it.int("esportsman_id") == id }.sortedByDescending { it.str("created_at") }.map {
            it + mapOf("reviewer_name" to it.str("nickname"), "rating" to it.int("score"))
        }, call)
    }
    route("GET", "search/runners", auth = false) { call ->
        val kw = call.str("keyword").trim()
        val hits = State.users.values.filter { it.isRunner }.filter { u ->
            kw.isEmpty() || listOf(u.nickname, showId(u), u.runner.str("intro"))
                .plus(runnerGames(u).map { it.str("name") }).any { it.contains(kw, ignoreCase = true) }
        }
        page(hits.map { runnerCard(it, call.user) }, call)
    }

    route("GET", "/v1/donation/summary", auth = false) {
        val d = State.seed.obj("donation")
        val projects = d.objs("projects")
        val raised = projects.fold(BigDecimal.ZERO) { s, p -> s + p.dec("raised") }
        val donated = projects.fold(BigDecimal.ZERO) { s, p -> s + p.dec("donated") }
        ok(mapOf(
            "raised_total" to raised, "donated_total" to donated, "pending_total" to raised - donated,
            "projects_active" to projects.count { it.int("status") == 1 },
            "biz_count" to d.int("biz_count") + State.orders.values.count { it.paidAt != null },
            "last_donate_date" to d.str("last_donate_date"),
        ))
    }
    route("GET", "/v1/donation/projects", auth = false) { call ->
        val status = call.opt("status")?.toIntOrNull()
        val size = call.int("size", 10)
        val list = State.seed.obj("donation").objs("projects").filter { status == null || it.int("status") == status }.take(size)
        ok(mapOf("list" to list.map { p ->
            val target = p.dec("target")
            val progress = if (target.signum() > 0) (p.dec("raised") * BigDecimal(100)).divide(target, 0, RoundingMode.DOWN) else BigDecimal.ZERO
            p + ("progress" to progress.toInt())
        }, "total" to list.size))
    }

    route("GET", "fee-notice", auth = false) {
        val fees = State.seed.obj("fees")
        val pricing = State.seed.obj("pricing")
        val plans = State.seed.obj("membership_plans")
        val withdraw = fees.obj("withdraw")
        val rows = fees.objs("order_tiers").map {
            mapOf("range" to range(it), "designated" to pct(it.dec("designated")), "normal" to pct(it.dec("normal")))
        }
        val hv = fees.obj("high_value")
        ok(mapOf(
            "order" to mapOf(
                "games" to State.list("games").map { mapOf("id" to it.int("id"), "name" to it.str("name"), "rows" to rows, "note" to "") },
                "high_value" to mapOf("title" to hv.str("title"), "note" to hv.str("note"),
                    "tiers" to hv.objs("tiers").map { mapOf("range" to range(it), "cap" to it.str("cap")) }),
            ),
            "recharge" to fees.obj("recharge"),
            "withdraw" to withdraw + ("rate_text" to pct(withdraw.dec("rate"))),
            "member" to mapOf("benefits" to plans["benefits"], "plans" to mapOf("accept" to plans["accept"], "publish" to plans["publish"])),
            "price_rule" to mapOf("min" to pricing.str("min_price"), "max" to pricing.str("max_price"),
                "live_surcharge_rate" to pricing.str("live_surcharge_rate")),
            "companion" to pricing.obj("companion"),
            "updated_at" to fees.str("updated_at"),
        ))
    }
}
