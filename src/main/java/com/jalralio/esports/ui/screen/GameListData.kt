/*
 * Buckets games under index letters for an alphabetical list: gameInitial picks each name's
 * letter, groupGames sorts the buckets, and indexLetters turns the resulting groups into the side
 * index.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.GameRef

/**
 * Values are single uppercase letters, so every initial stays within LETTER_ORDER.
 */
private val INITIAL_MAP = mapOf(
    "王者荣耀" to "W", "英雄联盟" to "Y", "和平精英" to "H", "原神" to "Y",
    "永劫无间" to "Y", "三角洲行动" to "S", "无畏契约" to "W", "魔兽世界" to "M",
    "绝地求生" to "J", "穿越火线" to "C", "第五人格" to "D", "崩坏" to "B",
    "DOTA2" to "D", "CSGO" to "C", "守望先锋" to "S", "炉石传说" to "L",
    "暗黑破坏神" to "A", "剑网3" to "J", "天涯明月刀" to "T", "逆水寒" to "N",
    "梦幻西游" to "M", "大话西游" to "D", "问道" to "W", "跑跑卡丁车" to "P",
    "QQ飞车" to "Q", "DNF" to "D", "英雄联盟手游" to "Y", "云顶之弈" to "Y",
    "金铲铲之战" to "J", "蛋仔派对" to "D", "光遇" to "G", "使命召唤" to "S",
    "我的世界" to "W", "部落冲突" to "B", "阴阳师" to "Y", "率土之滨" to "S",
)

// Index order: A..Z, then "#" for everything else.
private val LETTER_ORDER = ('A'..'Z').map { it.toString() } + "#"

/**
 * A name starting with an ASCII letter uses that letter, uppercased. Any other name needs an exact
 * or prefix key in INITIAL_MAP, else it gets "#", as does a blank name.
 */
fun gameInitial(name: String): String {
    val trimmed = name.trim()
    if (trimmed.isEmpty()) return "#"
    val first = trimmed[0]
    if (first in 'A'..'Z') return first.toString()
    if (first in 'a'..'z') return first.uppercaseChar().toString()
    INITIAL_MAP[trimmed]?.let { return it }
    // Longest-prefix match against the map (handles "英雄联盟手游RNG" etc.).
    return INITIAL_MAP.entries
        .filter { trimmed.startsWith(it.key) }
        .maxByOrNull { it.key.length }
        ?.value ?: "#"
}

/**
 * Buckets sort A..Z with "#" last, and games sort by name within each; e.g. initials Y, #, D give
 * D, Y, #.
 */
fun groupGames(games: List<GameRef>): List<GameGroup> =
    games.groupBy { gameInitial(it.name) }
        .toSortedMap(compareBy<String> { if (it == "#") 1 else 0 }.thenBy { it })
        .map { (letter, items) -> GameGroup(letter, items.sortedBy { it.name }) }

fun indexLetters(groups: List<GameGroup>): List<String> {
    val present = groups.map { it.letter }.toSet()
    return LETTER_ORDER.filter { it in present }
}
