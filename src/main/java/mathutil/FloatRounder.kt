package mathutil

open class FloatRounder : MathBase() {

    companion object {
        @JvmStatic
        fun round(f: Float): Int {
            // NaN is rejected with IllegalArgumentException rather than rounding to 0.
            require(!f.isNaN()) { "Cannot round NaN value." }
            return Math.round(f)
        }
    }
}
