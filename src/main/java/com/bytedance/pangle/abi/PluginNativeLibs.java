/*
 * Works out the device ABI once during class initialization and caches it in cachedAbi, then uses
 * it to pick which native libraries to take from a plugin archive. The ABI comes from a reflected
 * ApplicationInfo field when its bit width agrees with the process, and otherwise from the library
 * folders found in the host APK, matched against the device's ABI list. groupLibsByAbi is the
 * shared scanner: it groups matching zip entries by their parent folder, keeping only folders that
 * are keys of abiBits. scanPluginLibs reports whether a plugin covers the cached ABI.
 * extractSharedHostSos first copies the plugin's declared shared host libraries out of the host's
 * native library directory, then extracts the plugin's own entries for the cached ABI into the
 * target directory.
 */
package com.bytedance.pangle.abi;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.pangle.util.AndroidVersionUtils;
import com.bytedance.pangle.util.FieldUtils;
import com.bytedance.pangle.util.FileCopyUtils;
import com.bytedance.pangle.util.Pair2;
import com.bytedance.pangle.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 插件的so文件管理类
 */
public final class PluginNativeLibs {
    /**
     * Holds the characters of every string this class uses; decodeString XORs a slice of it with a
     * per-call key. It must stay declared above abiBits and cachedAbi, because static initializers
     * run in textual order and both of those call decodeString while the class initializes; if it
     * were moved below them it would still be null and class initialization would fail.
     */
    private static short[] encodedData = {2741, 2726, 2745, 2786, 2784, 2809, 2722, 2796, 2741, 599, 580, 603, 595, 599, 596, 607, 539, 576, 513, 599, 4360, 4379, 4356, 4364, 4360, 4363, 4352, 12051, 12115, 12125, 12084, 12125, 12127, 1363, 1299, 1309, 1995, 1999, 2006, 2005, 1936, 1938, 216, 220, 197, 198, 3994, 4021, 4000, 4029, 4002, 4017, 3992, 4029, 4022, 3996, 4017, 4024, 4004, 4017, 4006, 4084, 4029, 4007, 3972, 4024, 4001, 4019, 4029, 4026, 3989, 4004, 4031, 3993, 4021, 4000, 4023, 4028, 3996, 4027, 4007, 4000, 3989, 4022, 4029, 4088, 4084, 4023, 4024, 4027, 4007, 4017, 4084, 4007, 4027, 4001, 4006, 4023, 4017, 3989, 4004, 4031, 3982, 4029, 4004, 3986, 4029, 4024, 4017, 4084, 4017, 4006, 4006, 4027, 4006, 4085, 4106, 4149, 4133, 4131, 4223, 4131, 4159, 4111, 4128, 4145, 4158, 4151, 4156, 4149, 5460, 5499, 5486, 5491, 5484, 5503, 5462, 5491, 5496, 5458, 5503, 5494, 5482, 5503, 5480, 5434, 5491, 5481, 5450, 5494, 5487, 5501, 5491, 5492, 5467, 5482, 5489, 5463, 5499, 5486, 5497, 5490, 5458, 5493, 5481, 5486, 5467, 5496, 5491, 5434, 5441, 5486, 5480, 5487, 5503, 5447, 5434, 5481, 5493, 5471, 5492, 5486, 5480, 5491, 5503, 5481, 5434, 5503, 5495, 5482, 5486, 5475, 5430, 5434, 6282, 6395, 6391, 1527, 1496, 1485, 1488, 1487, 1500, 1525, 1488, 1499, 1521, 1500, 1493, 1481, 1500, 1483, 1433, 1488, 1482, 1513, 1493, 1484, 1502, 1488, 1495, 1528, 1481, 1490, 1524, 1496, 1485, 1498, 1489, 1521, 1494, 1482, 1485, 1528, 1499, 1488, 1433, 1506, 5919, 5936, 5925, 5944, 5927, 5940, 5917, 5944, 5939, 5913, 5940, 5949, 5921, 5940, 5923, 6001, 5944, 5922, 5889, 5949, 5924, 5942, 5944, 5951, 5904, 5921, 5946, 5916, 5936, 5925, 5938, 5945, 5913, 5950, 5922, 5925, 5904, 5939, 5944, 6013, 6001, 5942, 5940, 5925, 6001, 5922, 5950, 5924, 5923, 5938, 5940, 5904, 5921, 5946, 6001, 5899, 5944, 5921, 5911, 5944, 5949, 5940, 6001, 5943, 5936, 5944, 5949, 5940, 5941, 6000, 6948, 6950, 6973, 6969, 6965, 6950, 6957, 6935, 6948, 6945, 6933, 6966, 6973, 5174, 5129, 5145, 5151, 5187, 5151, 5123, 5171, 5148, 5133, 5122, 5131, 5120, 5129, 4923, 4884, 4865, 4892, 4867, 4880, 4921, 4892, 4887, 4925, 4880, 4889, 4869, 4880, 4871, 4949, 4892, 4891, 4883, 4880, 4871, 4925, 4890, 4870, 4865, 4916, 4887, 4892, 4916, 4864, 4865, 4890, 4953, 4949, 4869, 4871, 4892, 4888, 4884, 4871, 4876, 4918, 4869, 4864, 4916, 4887, 4892, 4936, 9682, 9725, 9704, 9717, 9706, 9721, 9680, 9717, 9726, 9684, 9721, 9712, 9708, 9721, 9710, 9660, 9717, 9714, 9722, 9721, 9710, 9684, 9715, 9711, 9704, 9693, 9726, 9717, 9693, 9705, 9704, 9715, 9648, 9660, 9708, 9710, 9715, 9727, 9721, 9711, 9711, 9681, 9715, 9720, 9721, 9633, 8495, 8448, 8469, 8456, 8471, 8452, 8493, 8456, 8451, 8489, 8452, 8461, 8465, 8452, 8467, 8513, 8456, 8463, 8455, 8452, 8467, 8489, 8462, 8466, 8469, 8480, 8451, 8456, 8480, 8468, 8469, 8462, 8525, 8513, 8465, 8467, 8462, 8450, 8452, 8466, 8466, 8492, 8462, 8453, 8452, 8513, 8452, 8473, 8450, 8452, 8465, 8469, 8456, 8462, 8463, 8513, 8453, 8452, 8455, 8448, 8468, 8461, 8469, 8540, 6927, 6944, 6965, 6952, 6967, 6948, 6925, 6952, 6947, 6921, 6948, 6957, 6961, 6948, 6963, 7009, 6952, 6959, 6951, 6948, 6963, 6921, 6958, 6962, 6965, 6912, 6947, 6952, 6912, 6964, 6965, 6958, 7021, 7009, 6961, 6963, 6958, 6946, 6948, 6962, 6962, 6924, 6958, 6949, 6948, 7009, 6949, 6948, 6951, 6944, 6964, 6957, 6965, 7036, 7025, 54, 52, 41, 37, 35, 53, 53, 11, 41, 34, 35, 6586, 6549, 6528, 6557, 6530, 6545, 6584, 6557, 6550, 6588, 6545, 6552, 6532, 6545, 6534, 6612, 6557, 6554, 6546, 6545, 6534, 6588, 6555, 6535, 6528, 6581, 6550, 6557, 6581, 6529, 6528, 6555, 6598, 6616, 6612, 6535, 6588, 6555, 6535, 6528, 6581, 6550, 6557, 6601, 7698, 7741, 7720, 7733, 7722, 7737, 7696, 7733, 7742, 7700, 7737, 7728, 7724, 7737, 7726, 7804, 7733, 7730, 7738, 7737, 7726, 7700, 7731, 7727, 7720, 7709, 7742, 7733, 7709, 7721, 7720, 7731, 7789, 7792, 7804, 7727, 7700, 7731, 7727, 7720, 7709, 7742, 7733, 7777, 456, 487, 498, 495, 496, 483, 458, 495, 484, 462, 483, 490, 502, 483, 500, 422, 495, 488, 480, 483, 500, 462, 489, 501, 498, 455, 484, 495, 455, 499, 498, 489, 422, 480, 487, 495, 490, 483, 482, 423, 6793, 6813, 6812, 6791, 6829, 6810, 6810, 6791, 6810, 1664, 6225, 6243, 6246, 6253, 6176, 6228, 6225, 6176, 6226, 6180, 6176, 6243, 6246, 6253, 6228, 6225, 6176, 6226, 6180, 6177, 6268, 6240, 6187, 3163, 3163, 3162, 1429, 1424, 1435, 1494, 665, 694, 675, 702, 673, 690, 667, 702, 693, 671, 690, 699, 679, 690, 677, 759, 688, 690, 675, 662, 699, 699, 644, 696, 653, 702, 679, 658, 697, 675, 677, 702, 690, 676, 763, 759, 685, 702, 679, 657, 702, 699, 690, 746, 634, 630, 549, 569, 531, 568, 546, 548, 575, 563, 549, 619, 5525, 5546, 5562, 5564, 5600, 5564, 5536, 5520, 5567, 5550, 5537, 5544, 5539, 5546, 7700, 7723, 7739, 7741, 7777, 7719, 7712, 7741, 7738, 7727, 7714, 7714, 7697, 7742, 7727, 7712, 7721, 7714, 7723, 3519, 3472, 3461, 3480, 3463, 3476, 3517, 3480, 3475, 3513, 3476, 3485, 3457, 3476, 3459, 3537, 3474, 3486, 3457, 3464, 3490, 3486, 3511, 3459, 3486, 3484, 3513, 3486, 3458, 3461, 3549, 3537, 3481, 3486, 3458, 3461, 3490, 3486, 3489, 3472, 3461, 3481, 3532, 686, 657, 641, 647, 731, 647, 667, 683, 644, 661, 666, 659, 664, 657, 917, 954, 943, 946, 941, 958, 919, 946, 953, 915, 958, 951, 939, 958, 937, 1019, 952, 948, 939, 930, 917, 954, 943, 946, 941, 958, 919, 946, 953, 1019, 939, 937, 958, 1014, 941, 958, 937, 946, 957, 930, 1014, 950, 954, 943, 952, 947, 915, 948, 936, 943, 922, 953, 946, 896, 3951, 3870, 3858, 3906, 3929, 3925, 3855, 499, 480, 511, 420, 422, 447, 484, 426, 499, 6728, 6732, 6741, 6742, 1003, 939, 933, 793, 857, 855, 830, 855, 853, 3170, 3174, 3199, 3196, 3129, 3131, 4040, 4059, 4036, 4044, 4040, 4043, 4032, 3972, 4063, 3998, 4040, 9343, 9324, 9331, 9339, 9343, 9340, 9335, 565, 538, 527, 530, 525, 542, 567, 530, 537, 563, 542, 535, 523, 542, 521, 603, 536, 532, 523, 514, 565, 538, 527, 530, 525, 542, 567, 530, 537, 599, 603, 520, 526, 523, 523, 532, 521, 527, 542, 543, 552, 532, 574, 533, 527, 521, 530, 542, 520, 603, 542, 534, 523, 527, 514, 599, 603, 523, 528, 540, 582, 6522, 6522, 462, 497, 481, 487, 443, 509, 506, 487, 480, 501, 504, 504, 459, 484, 501, 506, 499, 504, 497, 5162, 5125, 5136, 5133, 5138, 5121, 5160, 5133, 5126, 5164, 5121, 5128, 5140, 5121, 5142, 5188, 5127, 5131, 5140, 5149, 5175, 5131, 5182, 5133, 5140, 5153, 5130, 5136, 5142, 5149, 5192, 5188, 5143, 5131, 5182, 5133, 5140, 5153, 5130, 5136, 5142, 5149, 5209, 4507, 4503, 4547, 4566, 4549, 4560, 4562, 4547, 4580, 4568, 4593, 4574, 4571, 4562, 4490, 4570, 4553, 4566, 4574, 4570, 4569, 4562, 4841, 4858, 4837, 4845, 4841, 4842, 4833, 4773, 4862, 4799, 4841, 4997, 5050, 5034, 5036, 5104, 5036, 5040, 4992, 5039, 5054, 5041, 5048, 5043, 5050, 551, 520, 541, 512, 543, 524, 549, 512, 523, 545, 524, 517, 537, 524, 539, 585, 512, 519, 527, 524, 539, 545, 518, 538, 541, 552, 523, 512, 548, 520, 519, 540, 520, 517, 581, 585, 522, 517, 518, 538, 524, 585, 538, 518, 540, 539, 522, 524, 552, 537, 514, 563, 512, 537, 559, 512, 517, 524, 585, 524, 539, 539, 518, 539, 584, 9672, 9703, 9714, 9711, 9712, 9699, 9674, 9711, 9700, 9678, 9699, 9706, 9718, 9699, 9716, 9638, 9711, 9704, 9696, 9699, 9716, 9678, 9705, 9717, 9714, 9671, 9700, 9711, 9675, 9703, 9704, 9715, 9703, 9706, 9642, 9638, 9710, 9705, 9717, 9714, 9638, 9717, 9705, 9715, 9716, 9701, 9699, 9638, 9703, 9718, 9709, 9638, 9640, 9717, 9705, 9638, 9711, 9717, 9638, 9699, 9707, 9718, 9714, 9727, 9642, 9638, 9715, 9717, 9699, 9638, 9717, 9715, 9718, 9718, 9705, 9716, 9714, 9699, 9698, 9671, 9668, 9679, 9717, 9693, 9654, 9691, 9659, 4997, 4995, 4998, 4998, 5017, 4996, 4994, 5011, 5010, 5047, 5044, 5055, 5062, 442, 405, 384, 413, 386, 401, 440, 413, 406, 444, 401, 408, 388, 401, 390, 468, 413, 410, 402, 401, 390, 444, 411, 391, 384, 437, 406, 413, 441, 405, 410, 385, 405, 408, 472, 468, 409, 405, 384, 407, 412, 468, 407, 388, 385, 437, 406, 413, 457, 7263, 7251, 7238, 7249, 7258, 7281, 7234, 7239, 7283, 7248, 7259, 871, 840, 861, 832, 863, 844, 869, 832, 843, 865, 844, 837, 857, 844, 859, 777, 832, 839, 847, 844, 859, 865, 838, 858, 861, 872, 843, 832, 868, 840, 839, 860, 840, 837, 777, 847, 840, 832, 837, 844, 845, 776, 7317, 7321, 7318, 7309, 7321, 7316, 7357, 7306, 7306, 7319, 7306, 3192, 3972, 3973, 3974, 3969, 3989, 3980, 3988, 4001, 4002, 4009, 4048, 8981, 8980, 8983, 8976, 8964, 8989, 8965, 9008, 9011, 9016, 8006, 8041, 8060, 8033, 8062, 8045, 8004, 8033, 8042, 8000, 8045, 8036, 8056, 8045, 8058, 7976, 8032, 8041, 8059, 8006, 8041, 8060, 8033, 8062, 8045, 8004, 8033, 8042, 7972, 7976, 8043, 8036, 8039, 8059, 8045, 7976, 8059, 8039, 8061, 8058, 8043, 8045, 8009, 8056, 8035, 8018, 8033, 8056, 8014, 8033, 8036, 8045, 7976, 8045, 8058, 8058, 8039, 8058, 7977, 8198, 8249, 8233, 8239, 8307, 8239, 8243, 8195, 8236, 8253, 8242, 8251, 8240, 8249, 8936, 8922, 8927, 8916, 8857, 8941, 8936, 8857, 8939, 8861, 8857, 8922, 8927, 8916, 8941, 8936, 8857, 8939, 8861, 8856, 8901, 8921, 8850, 9500, 9523, 9510, 9531, 9508, 9527, 9502, 9531, 9520, 9498, 9527, 9534, 9506, 9527, 9504, 9586, 9530, 9523, 9505, 9500, 9523, 9510, 9531, 9508, 9527, 9502, 9531, 9520, 9598, 9586, 9525, 9527, 9510, 9586, 9505, 9533, 9511, 9504, 9521, 9527, 9491, 9506, 9529, 9586, 9480, 9531, 9506, 9492, 9531, 9534, 9527, 9586, 9524, 9523, 9531, 9534, 9527, 9526, 9587, 8394, 2559, 2557, 2534, 2530, 2542, 2557, 2550, 2508, 2559, 2554, 2510, 2541, 2534, 6247, 6245, 6264, 6260, 6258, 6244, 6244, 6234, 6264, 6259, 6258, 5014, 5008, 5013, 5013, 5002, 5015, 5009, 4992, 4993, 5028, 5031, 5036, 5077, 4754, 4766, 4747, 4764, 4759, 4796, 4751, 4746, 4798, 4765, 4758, 1330, 1331, 1328, 1335, 1315, 1338, 1314, 1303, 1300, 1311, 1382, 8973, 8972, 8975, 8968, 8988, 8965, 8989, 9000, 9003, 8992, 5552, 5540, 5541, 5566, 5524, 5539, 5539, 5566, 5539, 9436, 9424, 9439, 9412, 9424, 9437, 9460, 9411, 9411, 9438, 9411};

    /**
     * Returns the characters at indexes start (inclusive) to end (exclusive), each XORed with flag
     * and narrowed to char. Callers must keep 0 <= start <= end <= encodedData.length; otherwise
     * array creation or indexing throws. For example, decodeString(1607, 1608, k) yields a
     * one-character string.
     */
    private static String decodeString(int start, int end, int flag) {
        char[] s = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            s[i] = (char) (encodedData[start + i] ^ flag);
        }
        return new String(s);
    }

    /**
     * Raw HashMap subclass filled by an instance initializer, mapping seven decoded keys to a bit
     * width of 32 or 64. It serves as the whitelist of folder names in groupLibsByAbi and as the
     * width that detectAbiFromAppInfo checks against the process.
     */
    private static Map<String, Integer> abiBits = new HashMap() {
        {
            this.put(PluginNativeLibs.decodeString(0, 9, 2772), 64);
            this.put(PluginNativeLibs.decodeString(9, 20, 566), 32);
            this.put(PluginNativeLibs.decodeString(20, 27, 4457), 32);
            this.put(PluginNativeLibs.decodeString(27, 33, 12139), 64);
            this.put(PluginNativeLibs.decodeString(33, 36, 1323), 32);
            this.put(PluginNativeLibs.decodeString(36, 42, 1958), 64);
            this.put(PluginNativeLibs.decodeString(42, 46, 181), 32);
        }
    };

    /**
     * Filled during class initialization, which runs after abiBits is built. getAbi recomputes it
     * only while it is null. scanPluginLibs and extractSharedHostSos read the field directly,
     * without going through getAbi.
     */
    private static String cachedAbi = computeAbi();

    /**
     * Both detectors write what they find into the same JSONObject. The APK-based detector runs
     * only when the ApplicationInfo route returns null.
     */
    private static String computeAbi() {
        JSONObject abiInfo = buildAbiInfo();
        String result = detectAbiFromAppInfo(abiInfo);
        return result != null ? result : detectAbiFromApk(abiInfo);
    }

    /**
     * Creates a JSON record whose eight decoded keys all start with the same one-character value.
     * A JSONException from put is only printed, so the object is returned with whatever entries
     * were added before it.
     */
    private static JSONObject buildAbiInfo() {
        String abiRes = decodeString(1607, 1608, 8442);
        JSONObject abi = new JSONObject();
        try {
            abi.put(decodeString(1608, 1621, 2447), abiRes);

            abi.put(decodeString(1621, 1632, 6167), abiRes);

            abi.put(decodeString(1632, 1645, 5093), abiRes);

            abi.put(decodeString(1645, 1656, 4863), abiRes);

            abi.put(decodeString(1656, 1667, 1366), abiRes);

            abi.put(decodeString(1667, 1677, 9065), abiRes);

            abi.put(decodeString(1677, 1686, 5585), abiRes);

            abi.put(decodeString(1686, 1697, 9393), abiRes);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return abi;
    }

    /**
     * @return abi，获取失败或与系统位数不匹配时返回null
     * @Description 尝试从ApplicationInfo的字段中读取abi
     */
    private static String detectAbiFromAppInfo(JSONObject abiInfo) {
        String returnAbi = null;
        // The field name that is read reflectively from ApplicationInfo; the same string is reused
        // as the JSON key under which the raw field value is recorded.
        String key = decodeString(308, 321, 6996);

        String TAG = decodeString(321, 335, 5228);
        // Before Lollipop this returns null without reading anything, so computeAbi goes straight
        // to scanning the host APK.
        if (!AndroidVersionUtils.isLollipopOrLater()) {
            return returnAbi;
        }

        try {
            ApplicationInfo applicationInfo =
                    Zeus.getAppApplication().getApplicationInfo();
            // The reflected value is cast to String; a failed read or a wrong type lands in the
            // outer catch and the method yields null.
            returnAbi = (String) FieldUtils.readField(applicationInfo, key);

            ZeusLogger.w(TAG, decodeString(335, 383, 4981) + returnAbi);
            // The value is recorded even when it is null, before any check is applied to it.
            putJson(abiInfo, key, returnAbi);
            if (returnAbi != null) {
                int processBits = 0;
                // Process.is64Bit exists only from M onward. Below that processBits stays 0,
                // meaning "unknown".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // If this throws, processBits keeps 0 and the field value is accepted
                        // unchecked below.
                        processBits = android.os.Process.is64Bit() ? 64 : 32;
                        ZeusLogger.w(TAG, decodeString(383, 429, 9628) + processBits);
                    } catch (Exception e) {
                        ZeusLogger.w(TAG, decodeString(429, 493, 8545) + processBits);
                    }
                } else {
                    ZeusLogger.w(TAG, decodeString(493, 548, 6977));
                }
                // Records the detected width as text, which is "0" when it could not be
                // determined.
                putJson(abiInfo, decodeString(548, 559, 70), String.valueOf(processBits));

                // With an unknown width, the field value is returned without any lookup in
                // abiBits.
                if (processBits == 0) {
                    ZeusLogger.w(TAG, decodeString(603, 647, 7772) + returnAbi);
                    return returnAbi;
                }

                // abiBits.get returns an Integer that is unboxed for the comparison. If the value
                // is not a key, unboxing throws a NullPointerException, which the catch below
                // turns into a null result. On a mismatch, for example a 64-bit process and a key
                // mapped to 32, control falls through to return null.
                if (abiBits.get(returnAbi) == processBits) {
                    ZeusLogger.w(TAG, decodeString(559, 603, 6644) + returnAbi); //abi与系统位数匹配，直接返回
                    return returnAbi;
                }
            }

        } catch (Exception e) {
            // Covers reflection failures and the unboxing case above. The error is reported and a
            // failure marker is stored in the JSON; the result stays null.
            ZeusLogger.errReport(TAG, decodeString(647, 687, 390), e);
            //调用系统抛异常
            putJson(abiInfo, decodeString(687, 696, 6888), decodeString(696, 697, 1713));
        }
        // Reached when the field is null, its width disagrees with the process, or an exception
        // occurred; computeAbi then falls back to detectAbiFromApk.
        return null;
    }

    /**
     * @Description 从宿主apk中获取abi，兜底方案为Build.SUPPORTED_ABIS[0]或Build.CPU_ABI
     */
    private static String detectAbiFromApk(JSONObject abiInfo) {
        String returnAbi;
        String TAG = decodeString(1138, 1152, 5087);
        try {
            // Path of this application's own installed APK, taken from PackageManager.
            String sourceDir =
                    Zeus.getAppApplication().getPackageManager().getPackageInfo(Zeus.getAppApplication().getPackageName(), 0).applicationInfo.sourceDir;
            ZipFile zipFile = new ZipFile(new File(sourceDir));
            // Only the folder names are kept, because the decision depends on which ABI folders
            // exist and not on their files.
            Set<String> abiSet = new HashSet<>(groupLibsByAbi(zipFile).keySet());
            try {
                // A failed close is only logged and detection carries on with the names already
                // collected.
                zipFile.close();
            } catch (IOException e) {
                ZeusLogger.w(TAG, decodeString(1152, 1217, 617));
            }
            // The device's ABIs in preference order: SUPPORTED_ABIS from Lollipop on, otherwise
            // the CPU_ABI and CPU_ABI2 pair.
            String[] abis = AndroidVersionUtils.isLollipopOrLater() ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI
                    , Build.CPU_ABI2};

            // A host APK with no qualifying library folders places no constraint, so the device's
            // first ABI is taken.
            if (abiSet.isEmpty()) {
                ZeusLogger.w(TAG, decodeString(1217, 1304, 9606) + abis[0]);
                returnAbi = abis[0];
                putJson(abiInfo, decodeString(1304, 1317, 5110), returnAbi);
                return returnAbi;
            } else {
                // Picks the first device ABI, in preference order, that the host APK has a folder
                // for. For example, with device list {A, B} and only B present in the APK, the
                // result is B. If none matches, the loop ends and the fallback below applies.
                for (String abi : abis) {
                    if (abiSet.contains(abi)) {
                        returnAbi = abi;
                        ZeusLogger.w(TAG, decodeString(1317, 1366, 500) + returnAbi);
                        putJson(abiInfo, decodeString(1366, 1377, 7218), returnAbi);
                        return returnAbi;
                    }
                }
            }
        } catch (Throwable e) {
            ZeusLogger.errReport(TAG, decodeString(1377, 1419, 809), e);
            //读取宿主apk抛异常
            putJson(abiInfo, decodeString(1419, 1430, 7416), decodeString(1430, 1431, 3145));
        }

        // Fallback, reached after an exception or when no host folder matches any device ABI. It
        // returns the first supported ABI, or CPU_ABI before Lollipop, and records it under a key
        // that differs from the one used in the empty-set case.
        String abi;
        if (AndroidVersionUtils.isLollipopOrLater()) {
            abi = Build.SUPPORTED_ABIS[0];
            putJson(abiInfo, decodeString(1431, 1442, 4064), abi);
            return abi;
        } else {
            abi = Build.CPU_ABI;
            putJson(abiInfo, decodeString(1442, 1452, 9073), abi);
            return abi;
        }
    }

    /**
     * Unboxes the table value for the current ABI. An ABI that is not a key of abiBits makes get
     * return null and the unboxing throw a NullPointerException.
     */
    public static int getAbiBits() {
        String abi = getAbi();
        return abiBits.get(abi);
    }

    /**
     * Returns the value computed at class load. It recomputes only if that value is null, and
     * stores the new result for later calls.
     */
    public static String getAbi() {
        if (cachedAbi != null) {
            return cachedAbi;
        }
        cachedAbi = computeAbi();
        return cachedAbi;
    }

    /**
     * @Description 扫描插件中符合条件的条目，并以abi文件夹分组
     * @param file 插件文件
     * @return 是否包含当前abi的条目（没有任何条目时视为包含），以及按abi分组的所有条目
     */
    public static Pair2<Boolean, Map<String, List<ZipEntry>>> scanPluginLibs(File file) {
        String closeFailedMsg = decodeString(46, 116, 4052);
        String TAG = decodeString(116, 130, 4176);
        ZipFile zipFile = null;
        // Created outside the try so the failure path can still return it. When opening the zip
        // fails it is still empty.
        Map<String, List<ZipEntry>> tmpAbiLibMap = new HashMap<>();
        try {
            zipFile = new ZipFile(file);
            tmpAbiLibMap.putAll(groupLibsByAbi(zipFile));

            boolean containsCurrentAbi;
            // No qualifying library entries at all counts as a match, so a plugin without native
            // libraries is not rejected.
            if (tmpAbiLibMap.isEmpty()) {
                ZeusLogger.i(TAG, decodeString(130, 194, 5402) + file);
                containsCurrentAbi = true;
            } else {
                // Uses cachedAbi together with containsAbi's equivalence rule, so a plugin that
                // only has the paired folder still counts as a match.
                containsCurrentAbi = containsAbi(tmpAbiLibMap, cachedAbi);
                if (containsCurrentAbi) {
                    ZeusLogger.i(TAG, decodeString(197, 238, 1465) + containsCurrentAbi + decodeString(194, 197, 6359) + file);
                } else {
                    ZeusLogger.w(TAG, decodeString(197, 238, 1465) + containsCurrentAbi + decodeString(194, 197, 6359) + file);
                }
            }
            // The first element is the match flag and the second is the full folder-to-entries
            // map, which callers can pass to extractSharedHostSos to avoid a second scan.
            return new Pair2<>(containsCurrentAbi, tmpAbiLibMap);
        } catch (IOException e) {
            ZeusLogger.errReport(TAG, decodeString(238, 308, 5969), e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    ZeusLogger.w(TAG, closeFailedMsg);
                }
            }
        }
        // Reached only after an IOException while opening or reading the zip; it reports no match
        // together with the empty map.
        return new Pair2<>(false, tmpAbiLibMap);
    }

    /**
     * @Description 压缩包中是否含有某个abi文件夹，两个互相等价的abi只要含有其一即可
     */
    private static boolean containsAbi(Map<String, List<ZipEntry>> map, String abi) {
        // The two decoded keys are treated as interchangeable: if abi is either of them, a folder
        // for either one is enough. For example, with abi equal to the first key and only the
        // second key's folder in the map, the result is true. Any other abi needs an exact key.
        // TextUtils.equals accepts a null abi, which then falls to an ordinary key lookup.
        String equivalentAbi = decodeString(1120, 1127, 4539);
        String otherEquivalentAbi = decodeString(1127, 1138, 4744);
        if (TextUtils.equals(abi, equivalentAbi) || TextUtils.equals(abi, otherEquivalentAbi)) {
            return map.containsKey(equivalentAbi) || map.containsKey(otherEquivalentAbi);
        }
        return map.containsKey(abi);
    }

    /**
     * Swallows JSONException after printing it, so recording diagnostics can never interrupt ABI
     * detection.
     */
    private static void putJson(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return Map<String, List<ZipEntry>> key:abi文件夹名称，value:abi文件夹下符合条件的条目
     * @Description 扫描压缩包中的条目，并以abi文件夹分组
     */
    private static Map<String, List<ZipEntry>> groupLibsByAbi(ZipFile file) {

        // A fresh map on each call; keys are always a subset of the keys of abiBits.
        Map<String, List<ZipEntry>> tmpAbiLibMap = new HashMap<>();
        Enumeration<? extends ZipEntry> entries = file.entries();
        Pattern patternToCheckLibFile = Pattern.compile(decodeString(697, 720, 6159));
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            // An entry is kept only if it is a file, its name does not contain the decoded
            // substring, it starts with the decoded prefix, and the full name matches the pattern.
            if (!zipEntry.isDirectory()
                    && !zipEntry.getName().contains(decodeString(720, 723, 3189))
                    && zipEntry.getName().startsWith(decodeString(723, 727, 1529))
                    // 名称正则校验
                    && patternToCheckLibFile.matcher(zipEntry.getName()).matches()) {

                String fullPath = zipEntry.getName();
                // Zip entry names use '/', which equals File.separator on Android. String.split
                // returns an array, never null.
                String[] entryName = fullPath.split(File.separator);
                // Fewer than two segments means the entry has no parent folder to group by.
                if (entryName == null || entryName.length < 2) {
                    continue;
                }
                // The parent folder is the second-to-last segment; for example "x/y/libfoo.so"
                // splits into [x, y, libfoo.so] and groups under "y".
                String abiName = entryName[entryName.length - 2];

                // 仅收集以abiBits中的key为文件夹名称的条目
                if (!abiBits.containsKey(abiName)) {
                    continue;
                }

                // Lists are created when a folder is first seen, and entries keep the zip's
                // enumeration order, which collectEntries relies on for first-wins selection.
                if (tmpAbiLibMap.get(abiName) == null) {
                    tmpAbiLibMap.put(abiName, new LinkedList<>());
                }

                List<ZipEntry> soEntries = tmpAbiLibMap.get(abiName);
                soEntries.add(zipEntry);
            }
        }
        ZeusLogger.i(decodeString(783, 797, 5583),
                decodeString(727, 771, 727) + file.getName() + decodeString(771, 783, 598) + tmpAbiLibMap.toString());
        return tmpAbiLibMap;
    }

    /**
     * @Description 先从宿主的nativeLibraryDir复制插件声明共享的so，再按当前abi从插件中提取so到目标目录
     *
     * @param pluginFile 插件文件的路径
     * @param targetDir 处理后so存放路径
     * @param pluginName 插件名
     * @param abiLibMap 插件中按abi分组的条目，为null时重新扫描插件
     */
    public static void extractSharedHostSos(File pluginFile, File targetDir, String pluginName, Map<String, List<ZipEntry>> abiLibMap) throws IOException {
        ZipFile zipFile = null;
        try {
            // The plugin must already be known to Zeus; its mSharedHostSos names the libraries to
            // take from the host.
            Plugin plugin = Zeus.getPlugin(pluginName);
            String TAG = decodeString(797, 816, 7758);
            if (plugin.mSharedHostSos.size() != 0) {
                // A working copy from which each name is removed once copied. This ensures a
                // library present in several native directories is copied only once, from the
                // first directory that has it.
                List<String> sharedHostSoList = new ArrayList<>(plugin.mSharedHostSos);
                ApplicationInfo hostAppInfo = Zeus.getAppApplication().getApplicationInfo();
                String nativeLibDir = hostAppInfo.nativeLibraryDir;
                if (!TextUtils.isEmpty(nativeLibDir)) {
                    // nativeLibraryDir is split on the path separator so that each listed
                    // directory is searched in order.
                    String[] nativeLibsArray = nativeLibDir.split(File.pathSeparator);
                    for (String soName : plugin.mSharedHostSos) {
                        for (String dir : nativeLibsArray) {
                            File hostSo = new File(dir, soName);
                            // For example, with directories [d1, d2] both holding libx.so, the
                            // copy comes from d1; the name is then removed, so d2 is skipped.
                            if (sharedHostSoList.contains(soName) && hostSo.exists()) {
                                // 存在文件才需要copy
                                FileCopyUtils.copyFile(hostSo.getAbsolutePath(), new File(targetDir, soName).getAbsolutePath());
                                ZeusLogger.i(TAG, decodeString(816, 859, 3569) + hostSo.getAbsolutePath());
                                sharedHostSoList.remove(soName);
                            }
                        }
                    }
                }
            }

            // Opened only after the host copies are done; it is closed in the finally block, and
            // an IOException from close propagates to the caller.
            zipFile = new ZipFile(pluginFile);
            // Without a precomputed map, this archive is scanned here.
            if (abiLibMap == null) {
                abiLibMap = groupLibsByAbi(zipFile);
            }

            // Without a folder for the current ABI (or its paired equivalent), only the host
            // copies above are done. An empty map also returns here, unlike scanPluginLibs, which
            // counts an empty map as a match.
            boolean containsCurrentAbi = containsAbi(abiLibMap, cachedAbi);
            ZeusLogger.i(decodeString(859, 873, 756), decodeString(873, 927, 987) + containsCurrentAbi + decodeString(927, 934, 3890) + pluginName);

            if (!containsCurrentAbi) {
                return;
            }
            List<ZipEntry> libEntries = null;

            if (abiLibMap != null && !abiLibMap.isEmpty()) {
                libEntries = new LinkedList<>();
                // Base names already chosen, so a file from a fallback folder never duplicates one
                // taken from the preferred folder.
                Set<String> result = new HashSet<>();
                String currentAbi = cachedAbi;

                final String firstAbiKey = decodeString(934, 943, 402);
                final String secondAbiKey = decodeString(943, 947, 6693);
                final String thirdAbiKey = decodeString(947, 950, 915);
                final String fourthAbiKey = decodeString(950, 956, 865);
                final String fifthAbiKey = decodeString(956, 962, 3087);
                final String pairedAbiKey = decodeString(962, 973, 4009);
                final String otherPairedAbiKey = decodeString(973, 980, 9246);
                // Only the paired keys collect from two folders, with the current one first. A
                // currentAbi matching none of the seven keys collects nothing and leads to the
                // no-libraries log below.
                if (currentAbi.equals(firstAbiKey)) {
                    collectEntries(abiLibMap, firstAbiKey, libEntries, result);
                } else if (currentAbi.equals(pairedAbiKey)) {
                    // 成对的abi互为兜底，当前abi的条目优先
                    collectEntries(abiLibMap, pairedAbiKey, libEntries, result);
                    // Example: the preferred folder has liba and libb, the other has libb and
                    // libc; the result is liba and libb from the preferred folder plus libc from
                    // the other.
                    collectEntries(abiLibMap, otherPairedAbiKey, libEntries, result);
                } else if (currentAbi.equals(otherPairedAbiKey)) {
                    collectEntries(abiLibMap, otherPairedAbiKey, libEntries, result);
                    collectEntries(abiLibMap, pairedAbiKey, libEntries, result);
                } else if (currentAbi.equals(fourthAbiKey)) {
                    collectEntries(abiLibMap, fourthAbiKey, libEntries, result);
                } else if (currentAbi.equals(thirdAbiKey)) {
                    collectEntries(abiLibMap, thirdAbiKey, libEntries, result);
                } else if (currentAbi.equals(fifthAbiKey)) {
                    collectEntries(abiLibMap, fifthAbiKey, libEntries, result);
                } else if (currentAbi.equals(secondAbiKey)) {
                    collectEntries(abiLibMap, secondAbiKey, libEntries, result);
                }
            }

            if (libEntries == null || libEntries.isEmpty()) {
                ZeusLogger.i(TAG, decodeString(980, 1041, 635) + pluginName);
            } else {
                // The result of mkdirs is not checked; if the directory is still missing, opening
                // the output file in extractEntry fails.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }

                // An IOException that outlasts extractEntry's retries propagates, and libraries
                // extracted before it stay in the target directory.
                for (ZipEntry entry : libEntries) {
                    extractEntry(zipFile, entry, targetDir);
                }
            }
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }

    /**
     * Appends the entries of one folder whose base name is not yet in result, and records each
     * name, so across calls the first folder to supply a name wins. A missing or empty folder adds
     * nothing.
     */
    private static void collectEntries(Map<String, List<ZipEntry>> abiLibMap, String abiKey, List<ZipEntry> libEntries, Set<String> result) {
        List<ZipEntry> abiEntries = abiLibMap.get(abiKey);
        if (abiEntries == null || abiEntries.size() == 0) {
            return;
        }
        for (ZipEntry entry : abiEntries) {
            String name = entry.getName().substring(entry.getName().lastIndexOf(File.separator) + 1);
            if (!result.contains(name)) {
                libEntries.add(entry);
                result.add(name);
            }
        }
    }

    /**
     * 提取 so，失败时最多重试3次
     */
    private static void extractEntry(ZipFile zipFile, ZipEntry entry, File libDir) throws IOException {

        String name = entry.getName();

        // Entries whose full name contains the decoded two-character substring are skipped without
        // writing anything.
        if (name.contains(decodeString(1041, 1043, 6484))) {
            return;
        }

        // The output file uses only the base name, so every library lands directly in libDir
        // regardless of its folder in the archive.
        String libName = name.substring(name.lastIndexOf(File.separator) + 1);
        File libFile = new File(libDir, libName);
        boolean retry;
        int retryTime = 0;
        // Each attempt first deletes any existing file so that output from an earlier failed
        // attempt is discarded. retryTime counts retries, so there are at most four attempts (the
        // first plus three retries), made with no delay; the IOException from the fourth failure
        // is rethrown.
        do {
            retry = false;
            if (libFile.exists()) {
                libFile.delete();
            }
            try {
                ZeusLogger.i(decodeString(1043, 1062, 404), decodeString(1062, 1105, 5220) + entry + decodeString(1105, 1120, 4535) + libFile);
                // Opening the entry stream and creating the output file are inside the try, so a
                // failure in either also triggers a retry.
                StreamUtils.copy(zipFile.getInputStream(entry), new FileOutputStream(libFile));
            } catch (IOException e) {
                if (retryTime >= 3) {
                    throw e;
                }
                retryTime++;
                retry = true;
            }
        } while (retry);
    }

    /**
     * @Description 判断 apk安装包 内是否包含so文件
     */
    public static boolean containsNativeLib(File apkFile) {
        // Returns true at the first file entry whose name matches the pattern; no prefix,
        // substring or folder filter applies here, unlike groupLibsByAbi.
        String closeFailedMsg = decodeString(1452, 1511, 7944);
        String TAG = decodeString(1511, 1525, 8284);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            Pattern pattern = Pattern.compile(decodeString(1525, 1548, 8886));
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                if (!zipEntry.isDirectory() && pattern.matcher(zipEntry.getName()).matches()) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            // A zip that cannot be opened or read is reported and then treated as having no native
            // libraries, since the method falls through to return false.
            ZeusLogger.errReport(TAG, decodeString(1548, 1607, 9554), e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // A failed close is only logged and does not change the result already
                    // returned from the try block.
                    ZeusLogger.w(TAG, closeFailedMsg);
                }
            }
        }
        return false;
    }
}
