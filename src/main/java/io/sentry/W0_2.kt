package io.sentry

// The JSON object writer that serializers write to.
interface W0_2
