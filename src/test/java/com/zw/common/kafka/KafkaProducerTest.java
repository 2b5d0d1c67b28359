/*
 * Spring Boot test against an embedded broker, with backlog thresholds of 2, 3 and 1 set through
 * properties and DevOpsUtil wrapped as a spy so that alarm pushes can be counted. The first case
 * drains the queue by hand with getProducerMessage. The second lets the scheduler's worker deliver
 * every queue to the broker and reads the records back. The third sends an oversized record to
 * exercise the retry path.
 */
package com.zw.common.kafka;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.alibaba.fastjson.JSON;
import com.zw.common.component.CommonVariable;
import com.zw.common.config.SystemConfig;
import com.zw.common.devops.DevOpsUtil;
import com.zw.common.domain.instruct.DeviceInstruct;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.kafka.config.KafkaConfig;
import com.zw.common.kafka.config.KafkaKeyEnum;
import com.zw.common.kafka.config.KafkaVarible;
import com.zw.common.kafka.config.MyProducers;
import com.zw.common.kafka.domain.KafkaMessage;
import com.zw.common.kafka.domain.RetryMessage;
import com.zw.common.kafka.queue.KafkaProducerQueue;
import com.zw.common.kafka.scheduled.KafkaProducerScheduled;
import com.zw.common.paasenum.MessageSendTypeEnum;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;

/**
 * 队列和KafkaVarible是静态的，各用例按顺序共用：先在阻止定时器开启工作线程时检查入队规则，再经定时器和工作线程发送到kafka。
 */
@SpringBootTest(properties = {"system.kafka.bookers=${spring.embedded.kafka.brokers}",
        "system.alarmSize=2", "system.maxAlarmSize=3", "system.minAlarmSize=1"})
@EmbeddedKafka(topics = {"output808", "output809-p1", "outputstorage", "outputsafety", "instructStorage", "retried"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KafkaProducerTest {

    // isWorkerStatusByEnum on this key tells whether a worker is marked running.
    private static final KafkaKeyEnum WORK = KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS;
    // Send type 10, whose storage copy carries no payload.
    private static final int NO_STORAGE = MessageSendTypeEnum.TO_ACTIVE_SAFETY_NO_STORGE.value;

    @Autowired
    private KafkaProducerQueue queue;
    @Autowired
    private KafkaProducerScheduled scheduled;
    @Autowired
    private KafkaConfig kafkaConfig;
    @Autowired
    private SystemConfig systemConfig;
    @Autowired
    private EmbeddedKafkaBroker broker;
    // The spy keeps the real warn logging but lets the first case count pushAlarmInfo calls.
    @MockitoSpyBean
    private DevOpsUtil devOpsUtil;

    // Every test message uses platform id p1, and the second case expects the 809 copy on
    // output809-p1, matching that id.
    private static Message message(String monitorId, Integer sendType) {
        MsgDesc desc = new MsgDesc();
        desc.setMonitorId(monitorId);
        desc.setT809PlatId("p1");
        desc.setSendType(sendType);
        Message msg = new Message();
        msg.setDesc(desc);
        return msg;
    }

    private static KafkaMessage kafkaMessage(String topic, byte[] value) {
        KafkaMessage kafkaMessage = new KafkaMessage();
        kafkaMessage.setTopic(topic);
        kafkaMessage.setValue(value);
        return kafkaMessage;
    }

    private static String text(byte[] value) {
        return new String(value, StandardCharsets.UTF_8);
    }

    @Test
    @Order(1)
    void queueRulesWhileNoWorkerRuns() throws Exception {
        // 定时器见到工作状态即不开启工作线程，此前无消息入队，也就没有工作线程在运行
        KafkaVarible.createKafkaStatusWork(WORK);
        // The live configuration bean; the topic setters below affect the very next enqueue, so
        // each change is undone right after its call.
        MyProducers producers = kafkaConfig.getProducers();
        try {
            // 积压级别：2条报警，3条停止接收，回落到1条恢复
            queue.sendMsg(kafkaMessage("output808", new byte[1]));
            assertThat(CommonVariable.ALLOW_RECEIVE_LEVEL).isZero();
            queue.sendMsg(kafkaMessage("output808", new byte[1]));
            assertThat(CommonVariable.ALLOW_RECEIVE_LEVEL).isEqualTo(1);
            queue.sendMsg(kafkaMessage("output808", new byte[1]));
            assertThat(CommonVariable.ALLOW_RECEIVE_LEVEL).isEqualTo(2);
            // One alarm on reaching the warning level and one on reaching the stop level, both
            // under the key kafka_message_queue.
            verify(devOpsUtil, times(2)).pushAlarmInfo(any(), eq("kafka_message_queue"));
            assertThat(queue.getSendMsgTimeInfo().getIntValue("queueSize")).isEqualTo(3);
            // The level falls back only at minAlarmSize: with 2 queued it stays 2, and with 1
            // queued it returns straight to 0, skipping 1.
            queue.getProducerMessage();
            assertThat(CommonVariable.ALLOW_RECEIVE_LEVEL).isEqualTo(2);
            queue.getProducerMessage();
            assertThat(CommonVariable.ALLOW_RECEIVE_LEVEL).isZero();
            // Empties the queue so the following checks count only their own entries.
            queue.getProducerMessage();

            // 类型10只推送安全监管：存储队列无数据
            queue.sendToStorageMsg(message("m10", NO_STORAGE));
            KafkaMessage storage = queue.getProducerMessage();
            KafkaMessage safety = queue.getProducerMessage();
            assertThat(storage.getTopic()).isEqualTo("outputstorage");
            assertThat(storage.getKey()).isEqualTo("m10");
            assertThat(storage.getValue()).isNull();
            assertThat(safety.getTopic()).isEqualTo("outputsafety");
            assertThat(text(safety.getValue())).isEqualTo(JSON.toJSONString(message("m10", NO_STORAGE)));

            // 安全监管队列与存储队列相同时只发一条
            producers.setOutputsafety("outputstorage");
            queue.sendToStorageMsg(message("m9", 9));
            producers.setOutputsafety("outputsafety");
            assertThat(queue.getProducerMessageSize()).isEqualTo(1);
            assertThat(text(queue.getProducerMessage().getValue())).isEqualTo(JSON.toJSONString(message("m9", 9)));

            // 空消息、空队列名、关闭指令存储时不入队
            queue.sendToT808Msg(null);
            producers.setOutput808("");
            queue.sendToT808Msg(message("m1", 1));
            producers.setOutput808("output808");
            systemConfig.setSaveInstructEnable(false);
            queue.sendToInstruct(new DeviceInstruct());
            systemConfig.setSaveInstructEnable(true);
            assertThat(queue.getProducerMessageSize()).isZero();
        } finally {
            // Clears the status even when an assertion fails, so that the scheduler may start a
            // real worker for the next case.
            KafkaVarible.stopKafkaStatusWork(WORK);
        }
    }

    @Test
    @Order(2)
    void scheduledWorkerSendsEachQueueToItsTopic() {
        // No status is set now, so only the scheduled refresh can start the worker that delivers
        // these.
        Message msg = message("m1", 9);
        DeviceInstruct instruct = new DeviceInstruct();
        instruct.setOnlineNum("m1");
        // Expected on the retried topic together with the queued sends, six records in all.
        queue.putRetryMessage(new RetryMessage(new ProducerRecord<>("retried", "r1", new byte[]{'r'})));
        queue.sendToT808Msg(msg);
        queue.sendToT809Msg(msg);
        queue.sendToStorageMsg(msg);
        queue.sendToInstruct(instruct);

        // Group jobs with auto-commit off; the consumer then subscribes to every embedded topic.
        Map<String, Object> props = KafkaTestUtils.consumerProps("jobs", "false", broker);
        Consumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
        broker.consumeFromAllEmbeddedTopics(consumer);
        Map<String, ConsumerRecord<String, String>> byTopic = new HashMap<>();
        // Waits up to 30 s for the six records; the map keeps the last record per topic.
        KafkaTestUtils.getRecords(consumer, Duration.ofSeconds(30), 6).forEach(r -> byTopic.put(r.topic(), r));
        consumer.close();

        String json = JSON.toJSONString(msg);
        for (String topic : new String[]{"output808", "output809-p1", "outputstorage", "outputsafety"}) {
            assertThat(byTopic.get(topic).key()).as(topic).isEqualTo("m1");
            assertThat(byTopic.get(topic).value()).as(topic).isEqualTo(json);
        }
        assertThat(byTopic.get("instructStorage").key()).isEqualTo("m1");
        assertThat(byTopic.get("instructStorage").value()).isEqualTo(JSON.toJSONString(instruct));
        assertThat(byTopic.get("retried").value()).isEqualTo("r");
        assertThat(queue.getSendMsgTimeInfo().getIntValue("queueSize")).isZero();
    }

    @Test
    @Order(3)
    void refusedSendGoesToRetryAndNoWorkerStartsWithinTheWait() throws Exception {
        // 超过max.request.size的消息被kafka拒绝：进入重发队列并停止工作线程
        queue.sendMsg(kafkaMessage("output808", new byte[2 * 1024 * 1024]));
        // Polls for up to 10 s until the record sits in the retry queue and the worker status has
        // cleared.
        await().atMost(Duration.ofSeconds(10))
                .until(() -> queue.getRetryMessageSize() == 1 && !KafkaVarible.isWorkerStatusByEnum(WORK));

        // 上次发送后15秒内不开启新的工作线程
        scheduled.refreshKafkaProducer();
        assertThat(KafkaVarible.isWorkerStatusByEnum(WORK)).isFalse();
        // The retried record still targets output808.
        assertThat(queue.getRetryMessage().getRecord().topic()).isEqualTo("output808");
    }
}
