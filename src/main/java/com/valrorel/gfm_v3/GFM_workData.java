/*
 * Decodes one binary status frame from a gas-measurement device into typed fields, then derives a
 * methane concentration, a pressure- and temperature-corrected concentration and a blended gas
 * density. The constructor sets the density settings, and setValue does all the decoding and
 * calculation in one pass, so each field reflects the most recent frame. The static concentration
 * fields are shared by every instance, so a frame parsed by one object changes what all the others
 * read. The helper methods convert little-endian byte groups into floats, signed 16-bit registers
 * and bit arrays.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.stream.IntStream;

public class GFM_workData {
    Context context;
    /**
     * Starts as 512 zero bytes; setValue replaces it with the caller's array by reference and
     * reads indices up to 329, so a frame needs at least 330 bytes.
     */
    byte [] value = new byte[512];
    int coefficient;
    double density;
    boolean densityMode;
    public GFM_workData(int coefficient, double density, boolean densityMode, Context c){
        this.coefficient = coefficient;
        this.density = density;
        this.densityMode = densityMode;
        // flagDensityMode starts equal to densityMode, but setFlagDensityMode later changes only
        // the flag.
        this.flagDensityMode = densityMode;
        this.context = c;
    }
    public void setCoefficient(int coefficient){
        this.coefficient = coefficient;
    }

    public void setDensity(double density) {
        this.density = density;
    }

    double concFonaManual = 0;
    double concUtechkiManual = 0;
    double concFonaAutomatic = 0;
    double concUtechkiAutomatic = 0;
    double Rashod = 0;
    double Rashod_Plotn = 0;
    double Rashod_W = 0;
    double Plotn = 0;

    /**
     * Static, so each setValue call on any instance overwrites these for all instances;
     * concentrationLeak and concentrationBack are read in setValue but not assigned in this class.
     */
    static float concentration ;
    static float concentrationCalibration ;
    static float concentrationBack;
    static float concentrationLeak;
    static float concentrationLeakBack;
    boolean flagCorrectionLeak = false;
    boolean flagCorrectionBack = false;
    boolean flagDensityMode = false;
    float densityCurrent = 0;

    public void setFlagDensityMode(boolean flag) {
        this.flagDensityMode = flag;
    }

    int formatDataConcentrationO2_0B;

    int formatDataRecalculatedConcentrationCH4_0B;

    int formatDataConcentrationO2_2B;

    int formatDataRecalculatedConcentrationCH4_2B;

    int flagsCH4_0B; // маска флагов конц СН4

    int flagsCH4_2B; // маска флагов конц СН4

    double C_0B_CH4 = 0;
    double C_0B_Prim_O2 = 0;
    double C_0B_O2 = 0;

    double C_2B_CH4 = 0;
    double C_2B_Prim_O2 = 0;
    double C_2B_O2 = 0;

    double gamma_0B = 0;
    double gamma_2B = 0;

    double C_0B = 0;
    double C_2B = 0;

    String concentrationCH4_0BDouble1Izm;
    double concentrationCH4_0BDouble;
    String recalculatedConcentrationCH4_0BDouble1Izm;
    double recalculatedConcentrationCH4_0BDouble;
    String concentrationO2_0BDouble1Izm;
    double concentrationO2_0BDouble;
    String flag_O2_CH4;

    String concentrationCH4_2BDouble1Izm;
    double concentrationCH4_2BDouble;
    String recalculatedConcentrationCH4_2BDouble1Izm;
    double recalculatedConcentrationCH4_2BDouble;
    String concentrationO2_2BDouble1Izm;
    double concentrationO2_2BDouble;

    int modbusData_0B_0100_0Byte;
    int modbusData_2B_0100_0Byte;
    int modbusData_0B_0200_0Byte;
    int modbusData_2B_0200_0Byte;
    int modbusData_0B_0300_0Byte;
    int modbusData_2B_0300_0Byte;

    int flag_Error_State;
    int concentrationCH4Leak;
    int concentrationCH4Back;
    int concentrationO2Leak;
    int concentrationO2Back;

    // sens1
    int flagErrorState;
    int[] bitsFlagErrorState;
    int SOC_battery;
    float pressureMmHg;        // давление, мм рт. ст.
    float temperatureCelsius;      // Temperature, °С
    float temperatureFahrenheit;
    float humidity;        // Relative humidity, %
    int flags;
    int[] bitsFlags;
    int onOffReg; // Флаги регистра ВкВыкл
    int[] bitsOnOffReg; // биты флагов регистра ВкВыкл байт0
    int mode;
    int speedPwmHost; // PWM-заполнение насоса
    int speedPidHost; // PWM-заполнение насоса ПИД регулятор
    int speedOfFlow;
    double speedOfFlowWithoutCorrection;
    int flagsTH; // маска
    int ustavTherm;
    int flagsFFT;
    int modeFFT; // 0 - линейный расчет концентрации, иначе кубическая апроксимация

    int  pressurePa;
    int K0, K1, K2, K3;
    float KP0, KP1, KP2, KP3;
    int KPM;
    int calibrationTemperature;
    int calibrationPressure;
    float F_2div1_F100;
    float F_2div1_F1000;

    int leakPump;
    int backPump;
    int PH2, phaseOut;

    /**
     * Each 16-bit register is stored low byte at the even index and high byte at the following odd
     * index, which is why each get2Bytes call passes the odd index first.
     */
    public void setValue(byte[] values){
        value = values;
        flagErrorState = get2Bytes(value[3], value[2]);
        // getBits returns bits most-significant first and getReversed flips them back, so
        // bitsFlagErrorState[i] is bit i of the low byte only.
        bitsFlagErrorState = getReversed(getBits(flagErrorState));
        SOC_battery = get2Bytes(value[9], value[8]);
        // The little-endian float is truncated toward zero to whole pascals, e.g. 101325.7 becomes
        // 101325.
        pressurePa = (int) Double.parseDouble(String.valueOf(bytesToFloat(new byte[]{value[16],value[17], value[18], value[19]})));
        // 101325 Pa / 133.322 gives about 760.0 mmHg.
        pressureMmHg = pressurePa/133.322f;
        temperatureCelsius = bytesToFloat(new byte[]{value[20],value[21], value[22], value[23]});
        // Example: 20 °C gives 20 * 9 / 5 + 32 = 68 °F.
        temperatureFahrenheit = temperatureCelsius * 9f/5f + 32f;
        humidity = bytesToFloat(new byte[]{value[24],value[25], value[26], value[27]});
        flags = get2Bytes(value[39], value[38]);
        bitsFlags = getReversed(getBits(flags));
        Log.d("bitsFlags", Arrays.toString(bitsFlags));
        onOffReg = get2Bytes(value[41], value[40]);
        bitsOnOffReg = getReversed(getBits(onOffReg));
        mode = get2Bytes(value[51], value[50]);
        speedPwmHost = get2Bytes(value[53], value[52]);
        speedPidHost = get2Bytes(value[55], value[54]);
        speedOfFlow = get2Bytes(value[57], value[56]);
        speedOfFlowWithoutCorrection = speedOfFlow;
        flagsTH = get2Bytes(value[165], value[164]);
        ustavTherm = get2Bytes(value[209], value[208]);
        flagsFFT = get2Bytes(value[229], value[228]);
        modeFFT = get2Bytes(value[233], value[232]);

        K0 = get2Bytes(value[241], value[240]);
        K1 = get2Bytes(value[243], value[242]);
        K2 = get2Bytes(value[245], value[244]);
        K3 = get2Bytes(value[247], value[246]);

        KP0 = (float) Double.parseDouble(String.valueOf(bytesToFloat(new byte[]{value[252],value[253], value[254], value[255]})));
        KP1 = (float) Double.parseDouble(String.valueOf(bytesToFloat(new byte[]{value[256],value[257], value[258], value[259]})));
        KP2 = (float) Double.parseDouble(String.valueOf(bytesToFloat(new byte[]{value[260],value[261], value[262], value[263]})));
        KP3 = (float) Double.parseDouble(String.valueOf(bytesToFloat(new byte[]{value[264],value[265], value[266], value[267]})));
        PH2 = get2Bytes(value[269], value[268]);
        phaseOut = get2Bytes(value[329], value[328]);
        KPM = get2Bytes(value[251], value[250]);
        calibrationTemperature = get2Bytes(value[273], value[272]);
        calibrationPressure = get2Bytes(value[275], value[274]);

        // calibrationTemperature / 10 uses integer division before adding 273.15, so 230 gives 23
        // + 273.15 = 296.15 K.
        float temp = (float) (calibrationTemperature/10 + 273.15);
        // Scales the stored calibration pressure by 10 to compare it with pressurePa, e.g. 10132
        // becomes 101320.
        int press = calibrationPressure * 10;

        F_2div1_F100 = (float) Double.parseDouble(String.valueOf(bytesToFloat(new byte[]{value[276],value[277], value[278], value[279]})));
        F_2div1_F1000 = (float) Double.parseDouble(String.valueOf(bytesToFloat(new byte[]{value[280],value[281], value[282], value[283]})));

        // The linear branch casts K2 to float, so all the division is in floating point; when K3
        // equals K1 the result is Infinity or NaN and no exception is thrown.
        if (modeFFT == 0) concentration = (float) K2/(K3-K1)*(F_2div1_F1000-K1)/10000;
        else {
            // Any nonzero modeFFT selects a cubic polynomial in F_2div1_F1000 using the float
            // coefficients KP0 to KP3, scaled by KPM / 1000.
            concentration = (float) ((KP3 * Math.pow(F_2div1_F1000,3) + KP2 * Math.pow(F_2div1_F1000,2) + KP1 * F_2div1_F1000 + KP0) * KPM/1000);
        }

        // Rescales the concentration by calibration pressure over measured pressure and by
        // measured absolute temperature over calibration absolute temperature; a pressurePa of 0
        // makes the result infinite.
        concentrationCalibration = concentration * ((float) press/pressurePa) * ((float) (temperatureCelsius + 273.15)/temp);
        concentrationLeakBack = concentrationLeak - concentrationBack;
        // Differences of 0.003 or less, including every negative difference, are clamped to 0.
        if (concentrationLeakBack <= 0.003) concentrationLeakBack = 0;
        // Mixes a fixed 1.2 with the configured density by percentage, e.g. 10 % and density 0.7
        // give 0.9 * 1.2 + 0.1 * 0.7 = 1.15.
        densityCurrent = (float) (((100 - concentrationLeakBack)/100f*1.2)+(concentrationLeakBack/100f * this.density));
    }


    // функция для получения битов числа
    public int [] getBits(int num){
        int count = 8; // сколько нужно битов
        int[] bits = new int[count];
        for (int i = 0; i <= count - 1; i++){
            // Only bits 0 to 7 are taken, so the high byte of a 16-bit register is ignored.
            bits[i] = (num >>> i) & 0x01;
        }
        return IntStream.range(0, bits.length).map(i -> bits[bits.length - i - 1]).toArray();
    }

    // инверсия массивов
    public int[] getReversed(int[] arr) {
        int length = arr.length;
        return IntStream.range(0, length).map(i -> arr[length - i - 1]).toArray();
    }

    // считает контрольную сумму, где first начальный индекс вычисления управляющей суммы,
    // last — конечный.
    public byte XOR(byte[] buffer){
        // Covers buffer[1] through buffer[13], so the buffer needs at least 14 bytes; buffer[0] is
        // excluded.
        int first = 1;
        int last = 13;
        byte result = buffer[first];
        for (int i = first + 1; i <= last; i++) {
            result ^= buffer[i];
        }
        return result;
    }

    public float bytesToFloat(byte[] bytes) {
        // Проверка, что массив содержит ровно 4 байта
        if (bytes.length != 4) {
            throw new IllegalArgumentException("Массив должен содержать ровно 4 байта");
        }

        // Создаем ByteBuffer с порядком байтов LITTLE_ENDIAN
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // The first byte is the least significant, so {0x00, 0x00, 0x80, 0x3F} decodes to 1.0f.
        buffer.order(ByteOrder.LITTLE_ENDIAN); // Используем порядок байтов с младшим байтом первым

        // Извлекаем float из ByteBuffer
        return buffer.getFloat();
    }

    public int get1Bytes(byte byte1){
        // Masking gives an unsigned value from 0 to 255.
        return (int)byte1 & 0xFF;
    }

    public int get2Bytes(byte byteP1, byte byteP2){
        // The high byte is sign-extended, so the result is a signed 16-bit value, e.g. (0xFF,
        // 0x01) gives -255, not 65281.
        return ((int)byteP1<<8) | ((int)byteP2 & 0xFF);
    }
}
