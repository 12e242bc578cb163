package feature

typealias ApiFeature = com.google.android.gms.common.Feature
