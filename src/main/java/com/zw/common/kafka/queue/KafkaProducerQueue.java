package com.zw.common.kafka.queue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.component.CommonVariable;
import com.zw.common.config.SystemConfig;
import com.zw.common.devops.DevOpsUtil;
import com.zw.common.devops.DevopsConstant;
import com.zw.common.devops.models.DevOpsAlarmInfo;
import com.zw.common.domain.instruct.DeviceInstruct;
import com.zw.common.domain.message.Message;
import com.zw.common.kafka.config.KafkaConfig;
import com.zw.common.kafka.domain.KafkaMessage;
import com.zw.common.kafka.domain.RetryMessage;
import com.zw.common.paasenum.MessageSendTypeEnum;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class KafkaProducerQueue {
    private static final Logger log = LoggerFactory.getLogger(KafkaProducerQueue.class);
    @Autowired
    private KafkaConfig kafkaConfig;

    @Autowired
    private SystemConfig systemConfig;

    @Autowired
    private DevOpsUtil devOpsUtil;
    /**
     * The counters mirror the queue sizes. Each is raised after a put and lowered only after a
     * non-null poll.
     */
    private static final AtomicInteger RETRY_MESSAGE_COUNT = new AtomicInteger(0);
    private static final AtomicInteger PRODUCER_MESSAGE_COUNT = new AtomicInteger(0);
    private static final LinkedBlockingQueue<RetryMessage> RETRY_MESSAGE_QUEUE = new LinkedBlockingQueue<>();
    private static final LinkedBlockingQueue<KafkaMessage> PRODUCER_MESSAGE_QUEUE = new LinkedBlockingQueue<>();

    public RetryMessage getRetryMessage() throws InterruptedException {
        // Waits at most 10 ms and returns null when nothing is waiting to be retried.
        RetryMessage retryMessage = RETRY_MESSAGE_QUEUE.poll(10, TimeUnit.MILLISECONDS);
        if (Objects.nonNull(retryMessage)) {
            RETRY_MESSAGE_COUNT.decrementAndGet();
        }
        return retryMessage;
    }

    public void putRetryMessage(RetryMessage retryMessage) {
        try {
            RETRY_MESSAGE_QUEUE.put(retryMessage);
            RETRY_MESSAGE_COUNT.incrementAndGet();
        } catch (Exception e) {

        }
    }

    /**
     * @description: 1. 获取消息
     * @params: []
     * @return: com.zw.common.kafka.domain.KafkaMessage
     */
    public KafkaMessage getProducerMessage() throws InterruptedException {
        // Waits up to 1 s. On timeout the message is null, but the level check below still runs.
        KafkaMessage message = PRODUCER_MESSAGE_QUEUE.poll(1, TimeUnit.SECONDS);
        if (Objects.nonNull(message)) {
            PRODUCER_MESSAGE_COUNT.decrementAndGet();
        }
        // Receiving reopens (level 0) once the backlog is at or below minAlarmSize. sendMsg raises
        // the level.
        if (PRODUCER_MESSAGE_COUNT.get() <= systemConfig.getMinAlarmSize()) {
            //当缓存返回到足够小的位置时，而开启允许接数
            CommonVariable.ALLOW_RECEIVE_LEVEL = 0;
        }
        return message;
    }

    public static Long RECEIVE_NUM = 0L;

    /**
     * @description: 1. 添加kafka发送信息
     * @params: [kafkaMessage]
     */
    public void sendMsg(KafkaMessage kafkaMessage) {
        try {
            RECEIVE_NUM ++;
            // The queue is unbounded, so put does not block. The count is read after the put, so
            // queueSize includes this message.
            PRODUCER_MESSAGE_QUEUE.put(kafkaMessage);
            int queueSize = PRODUCER_MESSAGE_COUNT.incrementAndGet();
            String alarmCount = "";
            // The max threshold is checked first so that it wins. With alarmSize 1000 and
            // maxAlarmSize 5000, a size of 5000 gives level 2. Below alarmSize the level is left
            // unchanged.
            if (queueSize >= systemConfig.getMaxAlarmSize()) {
                alarmCount = "推送Kafka数据留存量:" + queueSize + "已达到最大缓存值<br/>请相关人员检查kafka是否正常运行!";
                //当缓存达到最大量时，禁止接收数据
                CommonVariable.ALLOW_RECEIVE_LEVEL = 2;
            } else if (queueSize >= systemConfig.getAlarmSize()) {
                alarmCount = "推送Kafka数据留存量:" + queueSize + "已达到报警值<br/>请相关人员检查kafka是否正常运行!";
                CommonVariable.ALLOW_RECEIVE_LEVEL = 1;
            }
            // An alarm is pushed for every message added while the backlog is at or above
            // alarmSize.
            if (StringUtils.isNotEmpty(alarmCount)) {
                DevOpsAlarmInfo alarmInfo = new DevOpsAlarmInfo(alarmCount, "疑是kafka数据处理异常", DevopsConstant.WAIT_DATA_ALARM);
                devOpsUtil.pushAlarmInfo(alarmInfo, "kafka_message_queue");
            }
        } catch (Exception ex) {
            log.error("添加补发KAFKA数据异常:{}", ex.getMessage(), ex);
        }
    }

    /**
     * @description: 1. 平台808转发到kafka
     * @params: [msg]
     * @return: void
     */
    public void sendToT808Msg(Message msg) {
        // A null message or a blank topic queues nothing.
        if (Objects.isNull(msg) || StringUtils.isBlank(kafkaConfig.getProducers().getOutput808()))
            return;
        KafkaMessage kafkaMessage = new KafkaMessage();
        // Keying by monitor id keeps one monitor's messages on one partition, in order, under
        // Kafka's default partitioner.
        kafkaMessage.setKey(msg.getDesc().getMonitorId());
        kafkaMessage.setTopic(kafkaConfig.getProducers().getOutput808());
        kafkaMessage.setValue(JSON.toJSONString(msg).getBytes(StandardCharsets.UTF_8));
        sendMsg(kafkaMessage);
    }

    /**
     * @description: 1. 平台809转发到kafka
     * @params: [msg]
     */
    public void sendToT809Msg(Message msg) {
        if (Objects.isNull(msg) || StringUtils.isBlank(kafkaConfig.getProducers().getOutput809()))
            return;
        KafkaMessage kafkaMessage = new KafkaMessage();
        kafkaMessage.setKey(msg.getDesc().getMonitorId());
        // There is one topic per 809 platform. For example, output809 "t809" with platform id 5
        // gives "t809-5".
        kafkaMessage.setTopic(kafkaConfig.getProducers().getOutput809() + "-" + msg.getDesc().getT809PlatId());
        kafkaMessage.setValue(JSON.toJSONString(msg).getBytes(StandardCharsets.UTF_8));
        sendMsg(kafkaMessage);
    }

    /**
     * @description: 1. 推送消息到存储队列重
     * @params: [msg]
     * @return: void
     */
    public void sendToStorageMsg(Message msg) {
        if (Objects.isNull(msg) || StringUtils.isBlank(kafkaConfig.getProducers().getOutputstorage()))
            return;
        KafkaMessage kafkaMessage = new KafkaMessage();
        kafkaMessage.setKey(msg.getDesc().getMonitorId());
        kafkaMessage.setTopic(kafkaConfig.getProducers().getOutputstorage());
        byte[] msgBytes = JSON.toJSONString(msg).getBytes(StandardCharsets.UTF_8);
        // 如果是不存储的发送类型则过滤掉存储队列数据
        if (!Objects.equals(msg.getDesc().getSendType(), MessageSendTypeEnum.TO_ACTIVE_SAFETY_NO_STORGE.value)) {
            kafkaMessage.setValue(msgBytes);
        }
        sendMsg(kafkaMessage);
        // 如果有安全监管数据的类型，需要推送到安全监管
        switch (msg.getDesc().getSendType()) {
            case 9:
            case 10:
                if (Objects.equals(kafkaConfig.getProducers().getOutputsafety(), kafkaConfig.getProducers().getOutputstorage())) break;
                KafkaMessage safety = new KafkaMessage();
                safety.setKey(msg.getDesc().getMonitorId());
                safety.setTopic(kafkaConfig.getProducers().getOutputsafety());
                safety.setValue(msgBytes);
                sendMsg(safety);
                break;
            default:
                break;
        }
    }


    /**
     * @description: 1. 指令队列
     * @params: [instruct]
     * @return: void
     */
    public void sendToInstruct(DeviceInstruct instruct) {
        // Instructs are queued only when the topic is set and saving is enabled.
        if (Objects.isNull(instruct)
                || StringUtils.isBlank(kafkaConfig.getProducers().getInstructStorage())
                || !systemConfig.isSaveInstructEnable()) {
            return;
        }
        KafkaMessage kafkaMessage = new KafkaMessage();
        kafkaMessage.setKey(instruct.getOnlineNum());
        kafkaMessage.setTopic(kafkaConfig.getProducers().getInstructStorage());
        kafkaMessage.setValue(JSON.toJSONString(instruct).getBytes(StandardCharsets.UTF_8));
        sendMsg(kafkaMessage);
    }


    /**
     * @description: 1. 返回队列积压量
     * @params: []
     * @return: com.alibaba.fastjson.JSONObject
     */
    public JSONObject getSendMsgTimeInfo() {
        JSONObject json = new JSONObject();
        // Reports the producer and retry backlogs combined.
        json.put("queueSize", PRODUCER_MESSAGE_COUNT.get() + RETRY_MESSAGE_COUNT.get());
        return json;
    }

    public int getRetryMessageSize() {
        return RETRY_MESSAGE_COUNT.get();
    }

    public int getProducerMessageSize() {
        return PRODUCER_MESSAGE_COUNT.get();
    }
}
