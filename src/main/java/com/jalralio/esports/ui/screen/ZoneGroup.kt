package com.jalralio.esports.ui.screen

/** 段位分组：名称与其下的段位列表。 */
private data class ZoneGroup(val name: String, val levels: List<String>)
