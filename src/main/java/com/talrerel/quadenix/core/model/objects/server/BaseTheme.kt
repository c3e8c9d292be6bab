package com.talrerel.quadenix.core.model.objects.server

class BaseTheme
