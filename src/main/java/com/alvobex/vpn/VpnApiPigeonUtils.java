/*
 * Provides static helpers for the pigeon message layer. They wrap a result or an error into the
 * list shapes sent over a channel, build the standard channel-connection error, and compare nested
 * values structurally.
 */
package com.alvobex.vpn;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

final class VpnApiPigeonUtils {
   public static final VpnApiPigeonUtils INSTANCE = new VpnApiPigeonUtils();

   private VpnApiPigeonUtils() {
   }

   /**
    * A success reply is a one-element list holding the result, which may be null.
    */
   public static List<Object> wrapResult(Object result) {
      return CollectionsKt.listOf(result);
   }

   /**
    * A VpnApiError keeps its own code, message and details. Any other Throwable becomes its simple
    * class name, its toString, and a string with its cause and full stack trace, so the reply is a
    * three-element list in both cases.
    */
   public static List<Object> wrapError(Throwable exception) {
      if (exception instanceof VpnApiError) {
         VpnApiError error = (VpnApiError) exception;
         return CollectionsKt.listOf(new Object[]{error.code, error.message, error.details});
      }
      return CollectionsKt.listOf(new String[]{exception.getClass().getSimpleName(), exception.toString(), "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception)});
   }

   /**
    * Example: channel "a.b" gives code "channel-error", the message "Unable to establish
    * connection on channel: 'a.b'." and empty details.
    */
   public static VpnApiError createConnectionError(String channelName) {
      return new VpnApiError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
   }

   /**
    * Primitive arrays of the same element type compare by content. Object arrays and Lists compare
    * by size, then element by element recursively. Anything else, including mismatched kinds such
    * as an array against a List, falls back to null-safe equals.
    */
   public static boolean deepEquals(Object a, Object b) {
      if (a instanceof byte[] && b instanceof byte[]) {
         return Arrays.equals((byte[])a, (byte[])b);
      } else if (a instanceof int[] && b instanceof int[]) {
         return Arrays.equals((int[])a, (int[])b);
      } else if (a instanceof long[] && b instanceof long[]) {
         return Arrays.equals((long[])a, (long[])b);
      } else if (a instanceof double[] && b instanceof double[]) {
         return Arrays.equals((double[])a, (double[])b);
      } else if (a instanceof Object[] && b instanceof Object[]) {
         Object[] arrayA = (Object[])a;
         Object[] arrayB = (Object[])b;
         if (arrayA.length != arrayB.length) {
            return false;
         }
         for (int i = 0; i < arrayA.length; i++) {
            if (!INSTANCE.deepEquals(arrayA[i], arrayB[i])) {
               return false;
            }
         }
         return true;
      } else if (a instanceof List && b instanceof List) {
         List listA = (List)a;
         List listB = (List)b;
         if (listA.size() != listB.size()) {
            return false;
         }
         for (int i = 0; i < listA.size(); i++) {
            if (!INSTANCE.deepEquals(listA.get(i), listB.get(i))) {
               return false;
            }
         }
         return true;
      } else if (a instanceof Map && b instanceof Map) {
         Map mapA = (Map)a;
         Map mapB = (Map)b;
         if (mapA.size() != mapB.size()) {
            return false;
         }
         // Equal sizes plus every key of mapA present in mapB with a deeply equal value are
         // enough. For example, {1:[2]} and {1:[2]} are equal even when the lists are different
         // objects.
         for (Object element : mapA.entrySet()) {
            Map.Entry entry = (Map.Entry)element;
            if (!mapB.containsKey(entry.getKey()) || !INSTANCE.deepEquals(entry.getValue(), mapB.get(entry.getKey()))) {
               return false;
            }
         }
         return true;
      } else {
         return Intrinsics.areEqual(a, b);
      }
   }
}
