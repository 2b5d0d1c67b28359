// 示例：启动程序，把每个参数 monitorId:t809PlatId:sendType 作为一条消息交给KafkaProducerQueue，
// 并以monitorId为在线号下发一条指令，等队列发完（queueSize为0）后输出积压量并退出。
import com.zw.common.CommonApplication;
import com.zw.common.domain.instruct.DeviceInstruct;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.kafka.config.KafkaKeyEnum;
import com.zw.common.kafka.config.KafkaVarible;
import com.zw.common.kafka.queue.KafkaProducerQueue;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

public class SendExample {

    /**
     * Each argument must look like monitorId:t809PlatId:sendType, for example m1:p1:9; fewer than
     * three parts throws ArrayIndexOutOfBoundsException, and a non-integer third part throws
     * NumberFormatException before that argument queues anything.
     */
    public static void main(String[] args) throws InterruptedException {
        // Starts the full application without passing args, so only this loop reads the arguments.
        ConfigurableApplicationContext context = SpringApplication.run(CommonApplication.class);
        KafkaProducerQueue queue = context.getBean(KafkaProducerQueue.class);
        for (String arg : args) {
            String[] parts = arg.split(":");
            MsgDesc desc = new MsgDesc();
            desc.setMonitorId(parts[0]);
            desc.setT809PlatId(parts[1]);
            desc.setSendType(Integer.valueOf(parts[2]));
            Message msg = new Message();
            msg.setDesc(desc);
            // One Message instance feeds the 808, 809 and storage sends.
            queue.sendToT808Msg(msg);
            queue.sendToT809Msg(msg);
            queue.sendToStorageMsg(msg);
            DeviceInstruct instruct = new DeviceInstruct();
            instruct.setOnlineNum(parts[0]);
            queue.sendToInstruct(instruct);
        }
        // Polls every 200 ms with no timeout, so the loop ends only once the reported queueSize
        // reaches 0.
        while (queue.getSendMsgTimeInfo().getIntValue("queueSize") > 0) {
            Thread.sleep(200);
        }
        System.out.println(queue.getSendMsgTimeInfo());
        // 停止工作线程：它退出后flush并关闭生产者，程序关闭时线程池等它结束
        KafkaVarible.stopKafkaStatusWork(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS);
        SpringApplication.exit(context);
    }
}
