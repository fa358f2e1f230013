package com.jalralio.esports.push

import cn.jpush.android.service.JCommonService

class LuyiPushService : JCommonService()
