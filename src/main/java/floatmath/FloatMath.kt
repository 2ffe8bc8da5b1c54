package floatmath

open class FloatMath : BoundsBase() {

    companion object {
        @JvmStatic
        fun min(
            f: Float,
            f2: Float
        ): Float =
            if (f > f2) f2 else f
    }
}
