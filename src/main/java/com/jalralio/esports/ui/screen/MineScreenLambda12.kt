package com.jalralio.esports.ui.screen
