package h4

typealias e_2 = app.locator.DeviceSdk
