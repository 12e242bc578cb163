package com.raltatia.sdk.common.measurements.base

class ServiceStateUpdater
